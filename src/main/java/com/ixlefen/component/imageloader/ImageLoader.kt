/*
 * Declares the image-loading operations: blocking and callback bitmap loads, loads into a View
 * with loose size and styling arguments or a RequestConfig, Context-driven loads that report
 * through Glide's RequestListener, and saving an image to a file. Most calls accept a nullable
 * model and optional listeners. A RequestConfig usually comes from RequestOptionsConfig's builder.
 */
package com.ixlefen.component.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestListener
import com.ixlefen.component.imageloader.RequestOptionsConfig.RequestConfig
import com.ixlefen.component.imageloader.dispatch.OnProgressListener
import com.ixlefen.component.imageloader.strategy.OnBitmapListener
import com.ixlefen.component.imageloader.strategy.OnImageListener
import com.ixlefen.component.imageloader.strategy.onBitmapSaveListener
import java.util.concurrent.TimeUnit

/** The loads YWImageLoader offers, as done by YWInternalImageLoader. */
interface ImageLoader {
    /**
     * The only member that returns a value; every other call reports through its listeners. The
     * wait is bounded by timeout, counted in timeUnit.
     */
    fun loadBitmap(context: Context, model: Any?, timeout: Long, timeUnit: TimeUnit, config: RequestConfig?): Bitmap?

    fun loadBitmapAsync(context: Context, model: Any?, listener: OnBitmapListener?, config: RequestConfig?)

    /**
     * Takes a width but no height, unlike loadWithSize.
     */
    fun loadGif(view: View?, model: Any?, width: Int, placeHolder: Int, errorId: Int, listener: OnImageListener?)

    fun loadWithSize(
        view: View?, model: Any?, width: Int, height: Int, placeHolder: Int, errorId: Int,
        listener: OnImageListener?, progressListener: OnProgressListener?
    )

    fun loadWithConfig(
        view: View?, model: Any?, config: RequestConfig?,
        listener: OnImageListener?, progressListener: OnProgressListener?
    )

    fun loadCircle(
        view: View?, model: Any?, width: Int, borderColor: Int, borderWidth: Int, placeHolder: Int, errorId: Int,
        listener: OnImageListener?, progressListener: OnProgressListener?
    )

    /**
     * Placeholder and error are given as colours here, where the View-based calls take resource
     * ids.
     */
    fun loadUrlWithSize(
        context: Context, url: String, placeholderColor: Int, errorColor: Int, width: Int, height: Int,
        listener: RequestListener<Drawable>?
    )

    /**
     * Takes a non-null model and a Context in place of a View.
     */
    fun loadAny(
        context: Context, any: Any, config: RequestConfig?,
        listener: OnImageListener?, progressListener: OnProgressListener?
    )

    fun loadUrlWithTransform(
        context: Context, url: String, config: RequestConfig?,
        listener: RequestListener<Drawable>?, transformation: Transformation<Bitmap>?
    )

    /**
     * cornerRadius rounds all four corners alike. For per-corner radii, use corners() on a
     * RequestConfig.
     */
    fun loadUrlRounded(
        context: Context, url: String, cornerRadius: Int, placeholderColor: Int, errorColor: Int,
        width: Int, height: Int, listener: RequestListener<Drawable>?
    )

    /**
     * Progress and the saved path arrive through onStart, onSuccess and onFail of the listener.
     */
    fun saveBitmap(
        context: Context, model: Any?, dirPath: String, fileName: String, coverUrl: Boolean,
        listener: onBitmapSaveListener?
    )
}
