/*
 * Implements ImageLoader by turning each convenience call into a RequestConfig and passing it to
 * YWImageStrategy, which does the loading, display, preloading or saving. When a caller gives no
 * config, getDefaultConfig supplies a copy of the shared RequestOptionsConfig defaults with
 * automatic disk caching and high priority. The fixed-argument methods start from that copy and
 * set size, placeholders, shape or load type on it. Display methods target a View. Preload methods
 * take a Context and an optional Glide RequestListener. The bitmap methods either return a Bitmap
 * or deliver one through a listener.
 */
package com.ixlefen.component.imageloader.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestListener
import com.ixlefen.component.imageloader.ImageLoader
import com.ixlefen.component.imageloader.RequestOptionsConfig
import com.ixlefen.component.imageloader.RequestOptionsConfig.RequestConfig
import com.ixlefen.component.imageloader.dispatch.OnProgressListener
import com.ixlefen.component.imageloader.strategy.OnBitmapListener
import com.ixlefen.component.imageloader.strategy.OnImageListener
import com.ixlefen.component.imageloader.strategy.YWImageStrategy
import com.ixlefen.component.imageloader.strategy.onBitmapSaveListener
import java.util.concurrent.TimeUnit

class YWInternalImageLoader : ImageLoader {
    override fun loadBitmap(
        context: Context,
        model: Any?,
        timeout: Long,
        timeUnit: TimeUnit,
        config: RequestConfig?
    ): Bitmap? {
        // A null config falls back to the defaults with automatic disk cache and high priority.
        return YWImageStrategy.loadBitmap(
            context,
            model,
            timeout,
            timeUnit,
            config ?: getDefaultConfig()
        )
    }

    override fun loadBitmapAsync(
        context: Context,
        model: Any?,
        listener: OnBitmapListener?,
        config: RequestConfig?
    ) {
        YWImageStrategy.loadBitmapAsync(context, model, listener, config ?: getDefaultConfig())
    }

    /**
     * The copy gives each call its own RequestConfig, so the apply blocks below change that copy
     * and not the shared config.
     */
    fun getDefaultConfig(): RequestConfig {
        return RequestOptionsConfig.getRequestConfig().copy(
            diskCache = RequestConfig.DiskCache.AUTOMATIC,
            priority = RequestConfig.LoadPriority.HIGH
        )
    }

    override fun loadGif(
        view: View?,
        model: Any?,
        width: Int,
        placeHolder: Int,
        errorId: Int,
        listener: OnImageListener?
    ) {
        // No progress listener is passed for GIFs. Only the width is overridden, so the height
        // stays as set in the defaults.
        YWImageStrategy.display(view, model, listener, null, getDefaultConfig().apply {
            placeholderResId = placeHolder
            errorResId = errorId
            loadType = RequestConfig.LoadType.GIF
            overrideWidth = width
        })
    }

    override fun loadWithSize(
        view: View?,
        model: Any?,
        width: Int,
        height: Int,
        placeHolder: Int,
        errorId: Int,
        listener: OnImageListener?,
        progressListener: OnProgressListener?
    ) {
        // Both dimensions and both resource ids are set on a fresh default copy.
        YWImageStrategy.display(view, model, listener, progressListener, getDefaultConfig().apply {
            overrideWidth = width
            overrideHeight = height
            errorResId = errorId
            placeholderResId = placeHolder
        })
    }

    override fun loadWithConfig(
        view: View?,
        model: Any?,
        config: RequestConfig?,
        listener: OnImageListener?,
        progressListener: OnProgressListener?
    ) {
        // A caller's config is used as given, without the automatic disk cache or high priority
        // settings.
        YWImageStrategy.display(view, model, listener, progressListener, config ?: getDefaultConfig())
    }

    override fun loadCircle(
        view: View?,
        model: Any?,
        width: Int,
        borderColor: Int,
        borderWidth: Int,
        placeHolder: Int,
        errorId: Int,
        listener: OnImageListener?,
        progressListener: OnProgressListener?
    ) {
        // The height is set to the width, so the circle is drawn in a square target of that size.
        YWImageStrategy.display(view, model, listener, progressListener, getDefaultConfig().apply {
            overrideWidth = width
            overrideHeight = width
            circle = true
            this.borderWidth = borderWidth
            this.borderColor = borderColor
            placeholderResId = placeHolder
            errorResId = errorId
        })
    }

    override fun loadUrlWithSize(
        context: Context,
        url: String,
        placeholderColor: Int,
        errorColor: Int,
        width: Int,
        height: Int,
        listener: RequestListener<Drawable>?
    ) {
        // Placeholder and error colors become ColorDrawables, set through copy() when the config
        // is created.
        YWImageStrategy.preloadUrl(
            context,
            url,
            getDefaultConfig().copy(
                overrideWidth = width,
                overrideHeight = height,
                placeholderDrawable = ColorDrawable(placeholderColor),
                errorDrawable = ColorDrawable(errorColor)
            ),
            listener
        )
    }

    override fun loadAny(
        context: Context,
        any: Any,
        config: RequestConfig?,
        listener: OnImageListener?,
        progressListener: OnProgressListener?
    ) {
        // The target here is a Context, not a View, and the result is reported only through the
        // listeners.
        YWImageStrategy.preload(
            context,
            any,
            config ?: getDefaultConfig(),
            listener,
            progressListener
        )
    }

    override fun loadUrlWithTransform(
        context: Context,
        url: String,
        config: RequestConfig?,
        listener: RequestListener<Drawable>?,
        transformation: Transformation<Bitmap>?
    ) {
        // When the caller supplies a config, the transformation is written onto the caller's own
        // object and stays on it after this call. A null transformation leaves any existing one in
        // place.
        YWImageStrategy.preloadUrl(context, url, (config ?: getDefaultConfig()).run {
            if (transformation != null) {
                this.transformation = transformation
            }
            this
        }, listener)
    }

    override fun loadUrlRounded(
        context: Context,
        url: String,
        cornerRadius: Int,
        placeholderColor: Int,
        errorColor: Int,
        width: Int,
        height: Int,
        listener: RequestListener<Drawable>?
    ) {
        // Same as loadUrlWithSize, with rounded corners of the given radius added.
        YWImageStrategy.preloadUrl(
            context,
            url,
            getDefaultConfig().copy(
                overrideWidth = width,
                overrideHeight = height,
                placeholderDrawable = ColorDrawable(placeholderColor),
                errorDrawable = ColorDrawable(errorColor),
                round = true,
                roundRadius = cornerRadius
            ),
            listener
        )
    }

    override fun saveBitmap(
        context: Context,
        model: Any?,
        dirPath: String,
        fileName: String,
        coverUrl: Boolean,
        listener: onBitmapSaveListener?
    ) {
        // No config is built here; all arguments go straight to YWImageStrategy.saveImage.
        YWImageStrategy.saveImage(context,model,dirPath,fileName,coverUrl,listener)
    }
}
