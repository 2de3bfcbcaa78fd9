/*
 * Routes image loading through Glide for displaying, preloading, fetching bitmaps and saving
 * images. The display path resolves a usable context, builds a typed RequestBuilder (Drawable, GIF
 * or SVG) with a listener that reports to OnImageListener and ends progress tracking, then applies
 * RequestOptions derived from RequestConfig to a clone and starts it into an ImageView. Blocking
 * work, meaning waiting on Glide futures or downloading and copying files, runs on the configured
 * executor or a new thread, and results are posted back to the main thread. State shared across
 * calls is the lazy main Handler and the URL-keyed progress listeners held by
 * DispatchingProgressHelper.
 */
package com.ixlefen.component.imageloader.strategy

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor
import com.ixlefen.component.imageloader.DecodeFormat
import com.ixlefen.component.imageloader.RequestOptionsConfig.RequestConfig
import com.ixlefen.component.imageloader.RequestOptionsConfig.RequestConfig.DiskCache
import com.ixlefen.component.imageloader.RequestOptionsConfig.RequestConfig.LoadPriority
import com.ixlefen.component.imageloader.RequestOptionsConfig.RequestConfig.ScaleType
import com.ixlefen.component.imageloader.YWImageComponent
import com.ixlefen.component.imageloader.YWImageLog
import com.ixlefen.component.imageloader.dispatch.DispatchingProgressHelper
import com.ixlefen.component.imageloader.dispatch.OnProgressListener
import com.ixlefen.component.imageloader.transform.BlurTransformation
import com.ixlefen.component.imageloader.transform.CircleBorderTransformation
import com.ixlefen.component.imageloader.transform.CircleBorderWithPaddingTransformation
import com.ixlefen.component.imageloader.transform.CircleTransformation
import com.ixlefen.component.imageloader.transform.GrayscaleTransformation
import com.ixlefen.component.imageloader.transform.MaskColorTransformation
import com.ixlefen.component.imageloader.transform.MaskShapeTransformation
import com.ixlefen.component.imageloader.transform.RoundBorderTransformation
import com.ixlefen.component.imageloader.transform.RoundDetailTransformation
import com.ixlefen.component.imageloader.transform.RoundTransformation
import com.ixlefen.component.imageloader.util.Util
import com.ixlefen.component.imageloader.util.asPictureDrawable
import com.ixlefen.component.imageloader.util.isGif
import com.ixlefen.component.imageloader.util.isSvg
import com.ixlefen.component.imageloader.util.isWebp
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Keeps no per-request state: every public call builds a fresh Glide request from its
 * RequestConfig. display, preload and preloadUrl return at once and let Glide do the work.
 * loadBitmap blocks its caller. loadBitmapAsync and saveImage hand the blocking part to a worker
 * and report back on the main thread.
 */
object YWImageStrategy {

    /**
     * Created on first use and bound to the main looper, so callbacks posted from executor or
     * worker threads in loadBitmapSync and downloadAndSave run on the UI thread.
     */
    private val mMainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private fun getMainHandler(): Handler {
        return mMainHandler
    }

    /**
     * Builds a Drawable request without RequestOptions; callers apply those afterwards. Returns
     * null after reporting onFail when the resolved Activity is destroyed, and returns null
     * silently when no context can be found. The preload flag becomes the return value of the
     * listener's onResourceReady.
     */
    private fun buildDrawableRequest(
        context: Context?, url: Any,
        requestConfig: RequestConfig, imageListener: OnImageListener?,
        progressListener: OnProgressListener?,
        preload: Boolean
    ): RequestBuilder<Drawable>? {
        var requestBuilder: RequestBuilder<Drawable>? = null
        // The caller's context is unwrapped to its Application or Activity; if that yields null,
        // the component-wide context from YWImageComponent.config is used instead.
        val realContext = unwrapContext(context) ?: YWImageComponent.config.context
        // Glide.with throws for a destroyed Activity, so the request is refused up front and the
        // listener is told why.
        if (realContext is Activity) {
            if (isActivityDestroyed(realContext as Activity)) {
                imageListener?.onFail("image load error : activity destroyed")
                return null
            }
        }
        var builder: RequestBuilder<Drawable>? = null
        // With a null realContext neither builder is assigned, so the method returns null and no
        // callback fires.
        if (realContext != null) {
            builder = Glide.with(realContext).asDrawable().load(url)
            requestBuilder = builder
            // A non-empty thumbnailUrl adds a second request of the same type. Glide runs it
            // alongside the main request and shows its result until the full image arrives.
            if (requestConfig.thumbnailUrl.isNotEmpty()) {
                builder = Glide.with(realContext).asDrawable().load(url)
                requestBuilder = builder.thumbnail(
                    Glide.with(realContext).asDrawable()
                        .load(requestConfig.thumbnailUrl)
                )
            }
        }
        if (requestBuilder != null) {
            // Progress is tracked per URL string, so only String models register a progress
            // listener; other model types load without progress callbacks.
            if (url is String) {
                progressListener?.let { DispatchingProgressHelper.registerListener(url, it) }
            }
            // A null decodeFormat keeps Glide's default; any value other than PREFER_RGB_565 maps
            // to ARGB_8888.
            if (requestConfig.decodeFormat != null) {
                val format =
                    if (requestConfig.decodeFormat == DecodeFormat.PREFER_RGB_565) {
                        com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565
                    } else {
                        com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888
                    }
                requestBuilder.format(format)
            }

            // The listener post-processes the decoded resource, notifies imageListener, and
            // removes the progress listener registered above on both success and failure, so that
            // registration does not outlive the load.
            val listenerWrapper =
                RequestListenerWrapper(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Animated WebP and GIF drawables get the configured loop count. A
                        // PictureDrawable switches its target view to a software layer, and a
                        // BitmapDrawable can have its bitmap density set to the display's
                        // densityDpi. Other drawable types pass through untouched.
                        when (resource) {
                            is WebpDrawable -> {
                                resource.loopCount = requestConfig.loopCount
                            }
                            is GifDrawable -> {
                                resource.setLoopCount(requestConfig.loopCount)
                            }
                            is PictureDrawable -> {
                                (target as ImageViewTarget<*>).view.setLayerType(
                                    View.LAYER_TYPE_SOFTWARE, null
                                )
                            }
                            is BitmapDrawable -> {
                                // Reads display metrics from the original context argument, not
                                // realContext. With a null context, or with applyDensity off, the
                                // bitmap keeps the density it was decoded with.
                                if (context != null && requestConfig.applyDensity) {
                                    resource.bitmap.density =
                                        context.resources.displayMetrics.densityDpi
                                }
                            }
                        }
                        imageListener?.onSuccess(resource)
                        if (url is String) {
                            DispatchingProgressHelper.removeListener(url)
                        }
                        // In Glide, returning true marks the resource as handled by the listener,
                        // and the target's onResourceReady is skipped. display passes false so the
                        // ImageView still receives the image; preload passes true.
                        return preload
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // A failure without a GlideException is reported with an empty message.
                        // Returning false lets Glide continue its normal failure handling,
                        // including showing the error image.
                        imageListener?.onFail(e?.message ?: "")
                        if (url is String) {
                            DispatchingProgressHelper.removeListener(url)
                        }
                        return false
                    }
                })
            // addListener keeps any listener already on the builder, whereas listener() would
            // replace them.
            requestBuilder.addListener(listenerWrapper)
        }

        return requestBuilder
    }

    /**
     * GIF counterpart of buildDrawableRequest, with the same context check and the same thumbnail,
     * progress and decode-format handling. asGif forces decoding to GifDrawable, so a model whose
     * data is not a GIF ends in onLoadFailed.
     */
    private fun buildGifRequest(
        context: Context?, url: Any,
        requestConfig: RequestConfig, imageListener: OnImageListener?,
        progressListener: OnProgressListener?
    ): RequestBuilder<GifDrawable>? {
        var requestBuilder: RequestBuilder<GifDrawable>? = null
        val realContext = unwrapContext(context) ?: YWImageComponent.config.context
        if (realContext is Activity) {
            if (isActivityDestroyed(realContext as Activity)) {
                imageListener?.onFail("image load error : activity destroyed")
                return null
            }
        }
        var builder: RequestBuilder<GifDrawable>? = null
        if (realContext != null) {
            builder = Glide.with(realContext).asGif().load(url)
            requestBuilder = builder
            if (requestConfig.thumbnailUrl.isNotEmpty()) {
                builder = Glide.with(realContext).asGif().load(url)
                requestBuilder =
                    builder.thumbnail(
                        Glide.with(realContext).asGif()
                            .load(requestConfig.thumbnailUrl)
                    )
            }
        }

        if (requestBuilder != null) {
            if (url is String) {
                progressListener?.let { DispatchingProgressHelper.registerListener(url, it) }
            }

            if (requestConfig.decodeFormat != null) {
                val format =
                    if (requestConfig.decodeFormat == DecodeFormat.PREFER_RGB_565) {
                        com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565
                    } else {
                        com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888
                    }
                requestBuilder.format(format)
            }

            val listenerWrapper =
                RequestListenerWrapper(object : RequestListener<GifDrawable> {
                    override fun onResourceReady(
                        resource: GifDrawable,
                        model: Any,
                        target: Target<GifDrawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // No type switch is needed here because an asGif request only produces
                        // GifDrawable, so every result gets the configured loop count.
                        resource.setLoopCount(requestConfig.loopCount)
                        imageListener?.onSuccess(resource)
                        if (url is String) {
                            DispatchingProgressHelper.removeListener(url)
                        }
                        // Always false, so the ImageView target used by display still receives the
                        // animation.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<GifDrawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        imageListener?.onFail(e?.message ?: "")
                        if (url is String) {
                            DispatchingProgressHelper.removeListener(url)
                        }
                        return false
                    }
                })
            requestBuilder.addListener(listenerWrapper)
        }

        return requestBuilder
    }

    /**
     * Translates a RequestConfig into Glide RequestOptions. view is read only for an ImageView's
     * scaleType when scaleType is RESOURCE, context only for blur, and url only for WebP
     * detection. Bitmap transformations are collected in a fixed order and applied as one
     * MultiTransformation, which runs them first to last.
     */
    @SuppressLint("CheckResult")
    private fun buildRequestOptions(
        view: View?, context: Context?,
        url: Any, requestConfig: RequestConfig
    ): RequestOptions {
        val requestOptions = RequestOptions()

        // placeholder
        if (requestConfig.placeholderResId != 0) {
            // A non-zero resource id takes precedence over placeholderDrawable; with neither set,
            // no placeholder is shown.
            requestOptions.placeholder(requestConfig.placeholderResId)
        } else if (requestConfig.placeholderDrawable != null) {
            requestOptions.placeholder(requestConfig.placeholderDrawable)
        }

        // error
        if (requestConfig.errorResId != 0) {
            // The error image uses the same precedence: errorResId first, then errorDrawable.
            requestOptions.error(requestConfig.errorResId)
        } else if (requestConfig.errorDrawable != null) {
            requestOptions.error(requestConfig.errorDrawable)
        }

        // override
        if (requestConfig.overrideWidth != 0 && requestConfig.overrideHeight != 0) {
            // Applied only when both sizes are non-zero; one non-zero side alone is ignored and
            // the request keeps the size its caller or target supplies.
            requestOptions.override(requestConfig.overrideWidth, requestConfig.overrideHeight)
        }

        // signature
        val signature = requestConfig.signature
        if (signature != null) {
            // A signature becomes part of the cache key, so the same URL with a different
            // signature misses entries cached under the old one.
            requestOptions.signature(signature)
        }

        // priority
        val priority =
            when (requestConfig.priority) {
                // The when is used as an expression with no else, so a new LoadPriority value will
                // not compile until it gets a branch here.
                LoadPriority.LOW -> Priority.LOW
                LoadPriority.NORMAL -> Priority.NORMAL
                LoadPriority.HIGH -> Priority.HIGH
                LoadPriority.IMMEDIATE -> Priority.IMMEDIATE
            }
        requestOptions.priority(priority)

        // dont animate
        if (requestConfig.dontAnimate) {
            // Turns off Glide's transition animation from placeholder to image.
            requestOptions.dontAnimate()
        }

        // only retrieve from cache
        if (requestConfig.onlyRetrieveFromCache && !Util.isWifiConnected()) {
            // Cache-only mode applies only when Wi-Fi is off. With onlyRetrieveFromCache set and
            // no Wi-Fi, a cache miss fails the load, and diskCache and skipMemoryCache are not
            // applied, so Glide's defaults for both remain. On Wi-Fi the flag is ignored and the
            // configured cache settings apply.
            requestOptions.onlyRetrieveFromCache(true)
        } else {
            // disk cache strategy
            val diskCacheStrategy =
                when (requestConfig.diskCache) {
                    DiskCache.ALL -> DiskCacheStrategy.ALL
                    DiskCache.NONE -> DiskCacheStrategy.NONE
                    DiskCache.DATA -> DiskCacheStrategy.DATA
                    DiskCache.RESOURCE -> DiskCacheStrategy.RESOURCE
                    DiskCache.AUTOMATIC -> DiskCacheStrategy.AUTOMATIC
                }
            requestOptions.diskCacheStrategy(diskCacheStrategy)

            // skip Memory cache
            requestOptions.skipMemoryCache(requestConfig.skipMemoryCache)
        }

        // transform
        val transformations = arrayListOf<Transformation<Bitmap>>()

        //crop
        var cropTransformation: BitmapTransformation? = null
        // Chooses at most one crop. Explicit scale types map directly. RESOURCE follows the
        // ImageView's own scaleType: CENTER and MATRIX get no crop, FIT_START, FIT_END and
        // FIT_CENTER get FitCenter, FIT_XY gets CenterInside, and any other value gets CenterCrop.
        // With RESOURCE and a view that is not an ImageView (loadBitmap and preload pass null), no
        // crop is added.
        when (requestConfig.scaleType) {
            ScaleType.CENTER_CROP -> {
                cropTransformation = CenterCrop()
            }
            ScaleType.CENTER_INSIDE -> {
                cropTransformation = CenterInside()
            }
            ScaleType.FIT_CENTER -> {
                cropTransformation = FitCenter()
            }
            ScaleType.RESOURCE -> {
                if (view is ImageView) {
                    when (view.scaleType) {
                        ImageView.ScaleType.CENTER,
                        ImageView.ScaleType.MATRIX -> {
                            cropTransformation = null
                        }
                        ImageView.ScaleType.CENTER_CROP -> {
                            cropTransformation = CenterCrop()
                        }
                        ImageView.ScaleType.CENTER_INSIDE -> {
                            cropTransformation = CenterInside()
                        }
                        ImageView.ScaleType.FIT_CENTER,
                        ImageView.ScaleType.FIT_START,
                        ImageView.ScaleType.FIT_END -> {
                            cropTransformation = FitCenter()
                        }
                        ImageView.ScaleType.FIT_XY -> {
                            cropTransformation = CenterInside()
                        }
                        else -> {
                            cropTransformation = CenterCrop()
                        }
                    }
                }
            }
        }

        // WebP is detected from loadType WEP or from the model. The crop is also registered for
        // WebpDrawable, so animated WebP output is cropped too. optionalTransform skips resource
        // types it has no transformation for, where a required transform would fail.
        if (requestConfig.loadType == RequestConfig.LoadType.WEP || url.isWebp()) {
            if (cropTransformation != null) {
                requestOptions.optionalTransform(
                    WebpDrawable::class.java,
                    WebpDrawableTransformation(cropTransformation)
                )
            }
        }
        // The crop goes first in the list, so later shapes such as the circle or rounded corners
        // are cut from the already cropped bitmap.
        if (cropTransformation != null) {
            transformations.add(cropTransformation)
        }

        // blur
        if (requestConfig.blur && context != null) {
            // Blur needs a context; with a null context the blur flag is silently ignored.
            transformations.add(
                BlurTransformation(
                    context,
                    requestConfig.blurRadius
                )
            )
        }

        // grayscale
        if (requestConfig.grayscale) {
            transformations.add(GrayscaleTransformation())
        }

        // circle border
        if (requestConfig.circle) {
            // The border applies only when borderWidth > 0, and padding is used only together with
            // a border. Example: borderWidth 2 with paddingWidth 4 gives
            // CircleBorderWithPaddingTransformation; borderWidth 0 with paddingWidth 4 gives a
            // plain CircleTransformation.
            if (requestConfig.borderWidth > 0) {
                if (requestConfig.paddingWidth > 0) {
                    transformations.add(
                        CircleBorderWithPaddingTransformation(
                            requestConfig.borderWidth,
                            requestConfig.borderColor,
                            requestConfig.paddingWidth,
                            requestConfig.paddingColor
                        )
                    )
                } else {
                    transformations.add(
                        CircleBorderTransformation(
                            requestConfig.borderWidth,
                            requestConfig.borderColor
                        )
                    )
                }
            } else {
                transformations.add(CircleTransformation())
            }
        }

        // round corner
        if (requestConfig.round) {
            // Any positive per-corner value selects RoundDetailTransformation, and roundRadius is
            // then ignored. Example: cornerTopLeft 8 with roundRadius 16 yields
            // RoundDetailTransformation(8, 0, 0, 0). With all corners at 0, a positive roundRadius
            // adds a uniform rounding, with a border when borderWidth > 0; if roundRadius is also
            // 0, nothing is added. circle and round are independent, so both can be present,
            // circle first.
            if (requestConfig.cornerTopLeft > 0 || requestConfig.cornerTopRight > 0 ||
                requestConfig.cornerBottomLeft > 0 || requestConfig.cornerBottomRight > 0
            ) {
                transformations.add(
                    RoundDetailTransformation(
                        requestConfig.cornerTopLeft,
                        requestConfig.cornerTopRight,
                        requestConfig.cornerBottomLeft,
                        requestConfig.cornerBottomRight
                    )
                )
            } else if (requestConfig.roundRadius > 0) {
                if (requestConfig.borderWidth > 0) {
                    transformations.add(
                        RoundBorderTransformation(
                            requestConfig.roundRadius,
                            requestConfig.borderWidth.toFloat(),
                            requestConfig.borderColor
                        )
                    )
                } else {
                    transformations.add(RoundTransformation(requestConfig.roundRadius))
                }
            }
        }

        // mask
        if (requestConfig.mask) {
            val maskShape = requestConfig.maskShape
            // A non-zero maskColor takes precedence over maskShape. With maskColor 0 and no shape,
            // the mask flag adds nothing.
            if (requestConfig.maskColor != 0) {
                transformations.add(
                    MaskColorTransformation(
                        requestConfig.maskColor
                    )
                )
            } else if (maskShape != null) {
                transformations.add(
                    MaskShapeTransformation(
                        maskShape,
                        requestConfig.maskShapeScale
                    )
                )
            }
        }

        // transformation
        val transformation = requestConfig.transformation
        if (transformation != null) {
            // Caller-supplied transformations run after all built-in ones: the single
            // transformation first, then the list in its own order.
            transformations.add(transformation)
        }

        //transformations
        val list = requestConfig.transformations
        if (list != null && list.isNotEmpty()) {
            transformations.addAll(list)
        }

        if (transformations.isNotEmpty()) {
            // A MultiTransformation is set only when something was collected. An empty list leaves
            // the options with no transform, so Glide's own defaults for the target apply.
            requestOptions.transform(MultiTransformation(transformations))
        }

        return requestOptions
    }

    /**
     * SVG counterpart of buildDrawableRequest, loading through the asPictureDrawable extension;
     * the context, thumbnail, progress and decode-format steps match the other builders.
     */
    private fun buildSvgRequest(
        context: Context?, url: Any,
        requestConfig: RequestConfig, imageListener: OnImageListener?,
        progressListener: OnProgressListener?
    ): RequestBuilder<PictureDrawable>? {
        var requestBuilder: RequestBuilder<PictureDrawable>? = null
        val realContext = unwrapContext(context) ?: YWImageComponent.config.context
        if (realContext is Activity) {
            if (isActivityDestroyed(realContext as Activity)) {
                imageListener?.onFail("image load error : activity destroyed")
                return null
            }
        }
        var builder: RequestBuilder<PictureDrawable>? = null
        if (realContext != null) {
            builder =
                Glide.with(realContext).asPictureDrawable().load(url)
            requestBuilder = builder
            if (requestConfig.thumbnailUrl.isNotEmpty()) {
                builder =
                    Glide.with(realContext).asPictureDrawable()
                        .load(url)
                requestBuilder =
                    builder.thumbnail(
                        Glide.with(realContext).asPictureDrawable()
                            .load(requestConfig.thumbnailUrl)
                    )
            }
        }

        if (requestBuilder != null) {
            if (url is String) {
                progressListener?.let { DispatchingProgressHelper.registerListener(url, it) }
            }

            if (requestConfig.decodeFormat != null) {
                val format =
                    if (requestConfig.decodeFormat == DecodeFormat.PREFER_RGB_565) {
                        com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565
                    } else {
                        com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888
                    }
                requestBuilder.format(format)
            }

            val listenerWrapper =
                RequestListenerWrapper(object : RequestListener<PictureDrawable> {
                    // Moves the target view to a software layer before reporting success. The cast
                    // requires an ImageViewTarget, which display provides by calling into(view)
                    // only on an ImageView.
                    override fun onResourceReady(
                        resource: PictureDrawable,
                        model: Any,
                        target: Target<PictureDrawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        (target as ImageViewTarget<*>).view.setLayerType(
                            View.LAYER_TYPE_SOFTWARE, null
                        )
                        imageListener?.onSuccess(resource)
                        if (url is String) {
                            DispatchingProgressHelper.removeListener(url)
                        }
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<PictureDrawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        imageListener?.onFail(e?.message ?: "")
                        if (url is String) {
                            DispatchingProgressHelper.removeListener(url)
                        }
                        return false
                    }
                })
            requestBuilder.addListener(listenerWrapper)
        }

        return requestBuilder
    }


    /**
     * Activity.isDestroyed exists from API 17 onward; on older releases this answers false and the
     * Activity is treated as usable.
     */
    private fun isActivityDestroyed(
        activity: Activity
    ): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed
    }

    /**
     * Returns the context itself if it is an Application or Activity. Otherwise it walks
     * baseContext through ContextWrapper layers until one is found; for example, a
     * ContextThemeWrapper around an Activity yields that Activity. If the chain ends without one,
     * the innermost context is returned, which is null when a baseContext is null.
     */
    private fun unwrapContext(context: Context?): Context? {
        var context = context
        if (context is Application || context is Activity
            || context is FragmentActivity
        ) {
            return context
        }
        while (context is ContextWrapper) {
            context = context.baseContext
            if (context is Application || context is Activity || context is FragmentActivity) {
                return context
            }
        }
        return context
    }

    /**
     * Blocking worker body for saveImage. It waits on Glide's download future, so it runs on the
     * executor or thread that saveImage dispatches to.
     */
    private fun downloadAndSave(
        context: Context, imageUrl: Any,
        filePathDir: String?, fileName: String, scanMedia: Boolean,
        listener: onBitmapSaveListener?
    ) {
        try {
            var realName = fileName
            // An empty fileName becomes "IMG" followed by the current epoch milliseconds, ending
            // in .gif when the model is a GIF and .jpg otherwise, e.g. IMG<millis>.gif.
            if (realName.isEmpty()) {
                realName = if (imageUrl.isGif()) {
                    "IMG${System.currentTimeMillis()}.gif"
                } else {
                    "IMG${System.currentTimeMillis()}.jpg"
                }
            }
            var directoryName: String
            // With no directory given, the images directory from Util is used as returned.
            // Otherwise a separator is appended and the directory is created before use.
            if (TextUtils.isEmpty(filePathDir)) {
                directoryName = Util.getImagesDir(context)
            } else {
                directoryName =
                    filePathDir + File.separator
                Util.makeDirs(directoryName)
            }
            val targetFile = File(directoryName + realName)
            // An existing file with the same name is deleted first, so the copy replaces it.
            if (targetFile.exists()) {
                targetFile.delete()
            }
            // Asks Glide for the original downloaded file at full size and blocks until it is
            // available; Glide rejects get() on the main thread.
            val cacheFile =
                Glide.with(context).download(imageUrl).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
            // The copy runs only when Glide returned a file. The media scan runs only when the
            // copy succeeded and scanMedia is set.
            val copySuccess = cacheFile != null && Util.copyFile(cacheFile, targetFile)
            if (copySuccess && scanMedia) {
                // 通知系统媒体扫描服务扫描新增的照片文件
                val intent =
                    Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                // The file Uri set as intent data tells the media scanner which file to index.
                val uri = Uri.fromFile(targetFile)
                intent.data = uri
                RelationBootMonitor.sendBroadcast(context, intent)
            }
            // Both outcomes are posted to the main handler: onSuccess with the absolute target
            // path when no exception was thrown, otherwise onFail with the exception message, or
            // its toString when the message is null.
            getMainHandler().post { listener?.onSuccess(targetFile.absolutePath) }
        } catch (e: Exception) {
            getMainHandler().post { listener?.onFail(e.message ?: e.toString()) }
        }
    }

    /**
     * Synchronously fetches a Bitmap using the options from requestConfig, blocking the caller.
     * Called on the main thread, Glide's future get() throws and this returns null. It also
     * returns null for a null context or url, a destroyed Activity, a timeout or any load failure.
     */
    fun loadBitmap(
        context: Context?, url: Any?, timeout: Long, unit: TimeUnit,
        requestConfig: RequestConfig
    ): Bitmap? {
        if (context == null || url == null) {
            return null
        }
        val realContext = unwrapContext(context)
        if (realContext is Activity) {
            if (isActivityDestroyed(realContext as Activity)) {
                return null
            }
        }
        try {
            val bitmapFuture =
                Glide.with(context).asBitmap()
                    .load(url)
                    .apply(buildRequestOptions(null, context, url, requestConfig))
            // When both override sizes are positive, the bitmap is requested at that size;
            // otherwise submit() asks for the original size. A positive timeout bounds the wait
            // through get(timeout, unit); zero or a negative value waits with no limit.
            val bitmap =
                if (requestConfig.overrideWidth > 0 && requestConfig.overrideHeight > 0) {
                    if (timeout > 0) {
                        bitmapFuture.submit(
                            requestConfig.overrideWidth,
                            requestConfig.overrideHeight
                        )
                            .get(timeout, unit)
                    } else {
                        bitmapFuture.submit(
                            requestConfig.overrideWidth,
                            requestConfig.overrideHeight
                        ).get()
                    }
                } else {
                    if (timeout > 0) {
                        bitmapFuture.submit().get(timeout, unit)
                    } else {
                        bitmapFuture.submit().get()
                    }
                }
            return bitmap
        } catch (e: Exception) {
            // Failures, timeouts included, are logged through YWImageLog when a logger is set. An
            // exception with a null message is not logged.
            e.message?.let {
                if (YWImageLog.logger != null) {
                    YWImageLog.logger!!.e(it)
                }
            }
            return null
        }
    }

    /**
     * Validates on the calling thread, then runs the blocking load on the configured executor or,
     * without one, on a new thread per call. Early failures call onFail synchronously on the
     * caller's thread; results from loadBitmapSync arrive on the main thread.
     */
    @SuppressLint("CheckResult")
    fun loadBitmapAsync(
        context: Context, imageUrl: Any?,
        listener: OnBitmapListener?,
        requestConfig: RequestConfig
    ) {
        if (imageUrl == null) {
            listener?.onFail("image load error : imageUrl is null")
            return
        }
        val realContext = unwrapContext(context)
        if (realContext is Activity) {
            if (isActivityDestroyed(realContext as Activity)) {
                listener?.onFail("image load error : activity destroyed")
                return
            }
        }

        val executor = YWImageComponent.config.executor
        if (executor != null) {
            executor.execute {
                loadBitmapSync(
                    context,
                    imageUrl,
                    listener,
                    requestConfig
                )
            }
        } else {
            Thread {
                loadBitmapSync(
                    context,
                    imageUrl,
                    listener,
                    requestConfig
                )
            }.start()
        }
    }

    /**
     * Worker body of loadBitmapAsync. It makes the same size choice as loadBitmap but has no
     * timeout, so the worker waits until Glide finishes. Any exception is reported with the fixed
     * message "image load error", posted to the main thread like the success callback.
     */
    private fun loadBitmapSync(
        context: Context, imageUrl: Any,
        listener: OnBitmapListener?,
        requestConfig: RequestConfig
    ) {
        try {
            val bitmapFuture =
                Glide.with(context).asBitmap().load(imageUrl)
                    .apply(buildRequestOptions(null, context, imageUrl, requestConfig))
            val bitmap =
                if (requestConfig.overrideWidth > 0 && requestConfig.overrideHeight > 0) {
                    bitmapFuture.submit(
                        requestConfig.overrideWidth,
                        requestConfig.overrideHeight
                    )
                        .get()
                } else {
                    bitmapFuture.submit().get()
                }
            getMainHandler().post { listener?.onSuccess(bitmap) }
        } catch (e: Exception) {
            getMainHandler().post { listener?.onFail("image load error") }
        }
    }

    /**
     * Loads imageUrl into view. The request type is checked in order: GIF when the model looks
     * like a GIF or loadType is GIF, then SVG by model or loadType, and a Drawable request
     * otherwise. A model that matches GIF never reaches the SVG check. Only an ImageView gets a
     * started request and a progress listener.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun display(
        view: View?, imageUrl: Any?,
        imageListener: OnImageListener?,
        progressListener: OnProgressListener?,
        requestConfig: RequestConfig
    ) {
        // A null view or null url is reported through onFail and nothing is loaded.
        if (view == null || imageUrl == null) {
            imageListener?.onFail("image load error : context is null")
        } else {
            // 优先使用对View自身Context加载
            if (imageUrl.isGif()
                || requestConfig.loadType == RequestConfig.LoadType.GIF
            ) {
                // The builder uses the view's own context, so Glide ties the load to the lifecycle
                // it derives from that context.
                val requestBuilder =
                    buildGifRequest(
                        view.context,
                        imageUrl,
                        requestConfig,
                        imageListener,
                        if (view is ImageView) progressListener else null
                    )
                if (view is ImageView && requestBuilder != null) {
                    // Options are applied to a clone, so the builder returned by buildGifRequest
                    // is not changed by apply(). into(view) also cancels any earlier Glide request
                    // on the same view.
                    val requestBuilderCopy = requestBuilder.clone()
                    requestBuilderCopy.apply(
                        buildRequestOptions(
                            view,
                            view.context,
                            imageUrl,
                            requestConfig
                        )
                    )
                        .into(view)
                }
            } else if (imageUrl.isSvg()
                || requestConfig.loadType == RequestConfig.LoadType.SVG
            ) {
                val requestBuilder =
                    buildSvgRequest(
                        view.context,
                        imageUrl,
                        requestConfig,
                        imageListener,
                        if (view is ImageView) progressListener else null
                    )

                if (view is ImageView && requestBuilder != null) {
                    val requestBuilderCopy = requestBuilder.clone()
                    requestBuilderCopy.apply(
                        buildRequestOptions(
                            view,
                            view.context,
                            imageUrl,
                            requestConfig
                        )
                    ).into(view)
                }
            } else {
                // The Drawable path passes preload = false, so its listener returns false and the
                // ImageView target shows the image.
                val requestBuilder =
                    buildDrawableRequest(
                        view.context, imageUrl,
                        requestConfig, imageListener,
                        if (view is ImageView) progressListener else null, false
                    )
                if (view is ImageView && requestBuilder != null) {
                    val requestBuilderCopy = requestBuilder.clone()
                    requestBuilderCopy.apply(
                        buildRequestOptions(
                            view,
                            view.context,
                            imageUrl,
                            requestConfig
                        )
                    )
                        .into(view)
                }
            }
        }
    }

    /**
     * Fills Glide's caches using a Drawable request built with preload = true, so its listener
     * returns true after notifying imageListener. The destroyed-Activity check here repeats the
     * one in buildDrawableRequest and returns before anything is built.
     */
    fun preload(
        context: Context, imageUrl: Any,
        requestConfig: RequestConfig, imageListener: OnImageListener?,
        progressListener: OnProgressListener?
    ) {
        val realContext = unwrapContext(context)
        if (realContext is Activity) {
            if (isActivityDestroyed(realContext as Activity)) {
                imageListener?.onFail("image load error : activity destroyed")
                return
            }
        }
        val requestBuilder = buildDrawableRequest(
            context,
            imageUrl, requestConfig, imageListener,
            progressListener, true
        )

        if (requestBuilder != null) {
            // Options are applied to the builder itself rather than to a clone, because this
            // builder is not used again in this method.
            requestBuilder.apply(buildRequestOptions(null, context, imageUrl, requestConfig))
            // Preloads at the override size when both sides are positive; otherwise preload() uses
            // Glide's original-size target.
            if (requestConfig.overrideWidth > 0 && requestConfig.overrideHeight > 0) {
                requestBuilder.preload(
                    requestConfig.overrideWidth,
                    requestConfig.overrideHeight
                )
            } else {
                requestBuilder.preload()
            }
        }
    }

    /**
     * Preload variant that takes a raw Glide RequestListener instead of OnImageListener, with no
     * progress tracking or thumbnail. With a destroyed Activity it returns without any callback.
     * Glide.with receives the given context directly, without the YWImageComponent fallback.
     */
    fun preloadUrl(
        context: Context, url: String,
        requestConfig: RequestConfig, imageListener: RequestListener<Drawable>?
    ) {
        val realContext = unwrapContext(context)
        if (realContext is Activity) {
            if (isActivityDestroyed(realContext as Activity)) {
                return
            }
        }
        // Inside apply { } the receiver is the RequestBuilder, so the apply(...), listener(...)
        // and format(...) calls below configure the builder itself. listener() replaces any
        // earlier listener instead of adding one.
        val request = Glide.with(context).asDrawable().load(url).apply {
            apply(
                buildRequestOptions(
                    null, context, url, requestConfig
                )
            )
            if (imageListener != null) {
                listener(RequestListenerWrapper(imageListener))
            }

            if (requestConfig.decodeFormat != null) {
                val format =
                    if (requestConfig.decodeFormat == DecodeFormat.PREFER_RGB_565) {
                        com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565
                    } else {
                        com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888
                    }
                format(format)
            }
        }

        if (requestConfig.overrideWidth > 0 && requestConfig.overrideHeight > 0) {
            request.preload(requestConfig.overrideWidth, requestConfig.overrideHeight)
        } else {
            request.preload()
        }
    }

    /**
     * Saves the image behind imageUrl under filePathDir on a worker thread. A null url or a
     * destroyed Activity fails synchronously. onStart is called on the caller's thread before the
     * work is dispatched, and onSuccess or onFail arrives later on the main thread from
     * downloadAndSave.
     */
    @SuppressLint("CheckResult")
    fun saveImage(
        context: Context, imageUrl: Any?,
        filePathDir: String, fileName: String, scanMedia: Boolean,
        listener: onBitmapSaveListener?
    ) {
        if (imageUrl == null) {
            listener?.onFail("image load error : imageUrl is null")
            return
        }
        val realContext = unwrapContext(context)
        if (realContext is Activity) {
            if (isActivityDestroyed(realContext as Activity)) {
                listener?.onFail("image load error : activity destroyed")
                return
            }
        }

        // Writing to an external storage path needs WRITE_EXTERNAL_STORAGE; a missing grant is
        // reported through onFail.
        if (Util.isExternalStoragePath(filePathDir) && !Util.hasPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            listener?.onFail("not write permission")
        }

        listener?.onStart()

        // Dispatches the same way as loadBitmapAsync: the configured executor if present,
        // otherwise a new thread per call.
        val executor = YWImageComponent.config.executor
        if (executor != null) {
            executor.execute {
                downloadAndSave(
                    context,
                    imageUrl,
                    filePathDir,
                    fileName,
                    scanMedia,
                    listener
                )
            }
        } else {
            Thread {
                downloadAndSave(
                    context,
                    imageUrl,
                    filePathDir,
                    fileName,
                    scanMedia,
                    listener
                )
            }.start()
        }
    }
}
