package com.ixlefen.component.imageloader.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestListener
import com.ixlefen.component.imageloader.RequestOptionsConfig
import com.ixlefen.component.imageloader.RequestOptionsConfig.RequestConfig
import com.ixlefen.component.imageloader.dispatch.OnProgressListener
import com.ixlefen.component.imageloader.strategy.OnBitmapListener
import com.ixlefen.component.imageloader.strategy.OnImageListener
import com.ixlefen.component.imageloader.strategy.YWImageStrategy
import com.ixlefen.component.imageloader.strategy.onBitmapSaveListener
import java.util.concurrent.TimeUnit

/**
 * Forwards every call to YWImageStrategy and fills in a default config where none is given.
 */
class YWInternalImageLoader : ImageLoader {
    override fun loadBitmap(
        context: Context,
        model: Any?,
        timeout: Long,
        timeUnit: TimeUnit,
        config: RequestConfig?
    ): Bitmap? {
        // A null config falls back to the defaults. A supplied config is passed unchanged.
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
     * Returns a new copy of the global request config on every call, with autoplay on, no decode,
     * automatic disk cache, high priority and no cross-fade. Callers can mutate the result without
     * changing the shared config.
     */
    fun getDefaultConfig(): RequestConfig {
        return RequestOptionsConfig.getRequestConfig().copy(
            autoPlay = true,
            needDecode = false,
            diskCacheStrategy = RequestConfig.DiskCache.AUTOMATIC,
            priority = RequestConfig.LoadPriority.HIGH,
            crossFade = false
        )
    }

    override fun loadGif(
        view: View?,
        model: Any?,
        placeHolder: Int,
        width: Int,
        height: Int,
        listener: OnImageListener?
    ) {
        // GIF loads set gifPlaceHolderResId rather than placeHolderResId.
        YWImageStrategy.display(view, model, listener, null, getDefaultConfig().apply {
            gifPlaceHolderResId = placeHolder
            loadType = RequestConfig.LoadType.GIF
            this.width = width
            this.height = height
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
        YWImageStrategy.display(view, model, listener, progressListener, getDefaultConfig().apply {
            this.width = width
            this.height = height
            errorResId = errorId
            placeHolderResId = placeHolder
        })
    }

    override fun loadWithConfig(
        view: View?,
        model: Any?,
        config: RequestConfig?,
        listener: OnImageListener?,
        progressListener: OnProgressListener?
    ) {
        // A caller's config is used as-is, with none of the defaults applied.
        YWImageStrategy.display(view, model, listener, progressListener, config ?: getDefaultConfig())
    }

    override fun loadCircle(
        view: View?,
        model: Any?,
        borderWidth: Int,
        borderColor: Int,
        placeHolder: Int,
        width: Int,
        height: Int,
        listener: OnImageListener?,
        progressListener: OnProgressListener?
    ) {
        // Circle loads set circlePlaceHolderResId instead of placeHolderResId.
        YWImageStrategy.display(view, model, listener, progressListener, getDefaultConfig().apply {
            this.width = width
            this.height = height
            isCircle = true
            this.borderWidth = borderWidth
            this.borderColor = borderColor
            circlePlaceHolderResId = placeHolder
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
        // Unlike loadUrlRounded, this preload sets isRetain.
        YWImageStrategy.preloadUrl(
            context,
            url,
            getDefaultConfig().copy(
                width = width,
                height = height,
                placeholderColor = placeholderColor,
                errorColor = errorColor,
                isRetain = true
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
        // When a config is passed in, the transformation is written into the caller's own object,
        // not a copy. A null transformation leaves any existing one in place.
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
        YWImageStrategy.preloadUrl(
            context,
            url,
            getDefaultConfig().copy(
                width = width,
                height = height,
                placeholderColor = placeholderColor,
                errorColor = errorColor,
                isRoundedCorner = true,
                cornerRadius = cornerRadius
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
        YWImageStrategy.saveImage(context,model,dirPath,fileName,coverUrl,listener)
    }
}
