/*
 * Static entry points, callable from Java as YWImageLoader.method through @JvmStatic, for showing
 * images in views, preloading, fetching bitmaps synchronously or through a callback, saving them,
 * and driving Glide's caches and request pausing. Most loading methods build a new
 * YWInternalImageLoader per call, so no loader state carries between calls; cache and pause
 * methods call Glide directly. Convenience overloads funnel into a few core methods: displayImage
 * and displayImageWithPlaceholder into displayImageSized, the config variants into
 * displayImageWithConfigAndProgress, getBitmap and getBitmapWithTimeout into fetchBitmap. Most
 * Context-taking methods check for a null Context before any loading and either report failure to
 * the listener or return quietly.
 */
package com.ixlefen.component.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.NonNull
import com.bumptech.glide.Glide
import com.bumptech.glide.disklrucache.DiskLruCache
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.util.Util
import com.ixlefen.component.imageloader.annotations.Px
import com.ixlefen.component.imageloader.dispatch.OnProgressListener
import com.ixlefen.component.imageloader.internal.YWInternalImageLoader
import com.ixlefen.component.imageloader.strategy.OnBitmapListener
import com.ixlefen.component.imageloader.strategy.OnImageListener
import com.ixlefen.component.imageloader.strategy.onBitmapSaveListener
import com.ixlefen.component.imageloader.util.ifBothNotNull
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

object YWImageLoader {

    /**
     * 显示图片（带宽高，默认占位图，加载失败的占位图）
     *
     * @param view               显示图片的 [View]
     * @param model              图片来源，一般为图片 URL
     * @param defaultResId       默认占位图
     * @param errorResId         加载失败占位图
     * @param width              图片 TargetSize 宽度 （单位：px）
     * @param height             图片 TargetSize 高度（单位：px）
     * @param listener           加载状态回调
     * @param progressListener   进度回调
     */
    @JvmOverloads
    @JvmStatic
    fun displayImageSized(
        view: View?,
        model: Any?,
        @DrawableRes
        defaultResId: Int = 0,
        @DrawableRes
        errorResId: Int = 0,
        width: Int = 0,
        height: Int = 0,
        listener: OnImageListener? = null,
        progressListener: OnProgressListener? = null
    ) {
        // The public order (defaultResId, errorResId, width, height) is rearranged here to
        // loadWithSize's order (width, height, defaultResId, errorResId); keep the two in step
        // when changing either signature.
        YWInternalImageLoader()
            .loadWithSize(
                view,
                model,
                width,
                height,
                defaultResId,
                errorResId,
                listener,
                progressListener
            )
    }

    /**
     * 显示图片（带默认占位图）
     *
     * @param view         显示图片的 [View]
     * @param model        图片来源，一般为图片 URL
     * @param defaultResId 默认占位图
     */
    @JvmOverloads
    @JvmStatic
    fun displayImageWithPlaceholder(view: View?, model: Any?, @DrawableRes defaultResId: Int) {
        // Only view, model and defaultResId are passed, so errorResId, width and height take 0 and
        // both listeners stay null.
        displayImageSized(view, model, defaultResId)
    }

    /**
     * 显示图片（使用默认配置）
     *
     * @param view         显示图片的 [View]
     * @param model        图片来源，一般为图片 URL
     */
    @JvmStatic
    fun displayImage(
        view: View?, model: Any?
    ) {
        // Every optional argument takes its default: resource ids and size 0, no listeners.
        displayImageSized(view, model)
    }

    /**
     * 显示图片（带宽度、默认占位图、加载失败占位图）
     *
     * @param view         显示图片的 [View]
     * @param model        图片来源，一般为图片 URL
     * @param width        图片 TargetSize 宽度 （单位：px）
     * @param defaultResId 默认占位图
     * @param errorResId   加载失败占位图
     * @param listener     加载状态回调
     */
    @JvmStatic
    fun displayImageWithPlaceholders(
        view: View?,
        model: Any?,
        width: Int = 0,
        @DrawableRes defaultResId: Int = 0,
        @DrawableRes errorResId: Int = 0,
        listener: OnImageListener? = null
    ) {
        // The call goes to loadGif whatever the model is; without @JvmOverloads, Java sees only
        // the full six-argument signature.
        YWInternalImageLoader().loadGif(view, model, width, defaultResId, errorResId, listener)
    }

    /**
     * @param loadURL :                        加载图片链接
     * @param resourceReadyRequestListener:    加载状态结果监听
     * @hide
     * 预加载图片
     */
    @JvmStatic
    fun preloadImage(
        context: Context?,
        loadURL: String?,
        config: RequestOptionsConfig.RequestConfig?,
        resourceReadyRequestListener: RequestListener<Drawable>?
    ) {
        // The named argument transformation exists only on the five-parameter overload, so this
        // call resolves there instead of back into this method.
        preloadImage(
            context,
            loadURL,
            config,
            resourceReadyRequestListener,
            transformation = null
        );
    }

    /**
     * 加载图片通用入口
     *
     * ※ 特殊配置请使用 [RequestOptionsConfig.RequestConfig] 配置后的加载图片入口
     *
     * @param context            上下文
     * @param model              图片地址
     * @param listener           加载图片监听
     */
    @JvmOverloads
    @JvmStatic
    fun loadImage(
        context: Context?,
        model: Any?,
        config: RequestOptionsConfig.RequestConfig? = null,
        listener: OnImageListener? = null,
        progressListener: OnProgressListener? = null
    ) {
        // A null context or a null model skips loading entirely; the listener, if any, gets onFail
        // with the fixed message.
        if (context != null && model != null) {
            YWInternalImageLoader().loadAny(context, model, config, listener, progressListener)
        } else {
            //context为null或者url为null，不能加载图片，直接回调失败
            listener?.onFail("image load error : context is null")
        }
    }

    /**
     *
     * @param loadURL                         :加载图片链接
     * @param config                          :RequestOptionsConfig设置
     * @param resourceReadyRequestListener    :加载状态结果监听
     * @param transformation                  :图片转换器
     * @hide 预加载图片
     */
    @JvmStatic
    fun preloadImage(
        context: Context?,
        loadURL: String?,
        config: RequestOptionsConfig.RequestConfig?,
        resourceReadyRequestListener: RequestListener<Drawable>? = null,
        transformation: Transformation<Bitmap>? = null
    ) {
        // The load runs inside the ifBothNotNull block with _context and _loadURL; unlike
        // loadImage, no listener is told when either value is null.
        ifBothNotNull(context, loadURL) { _context, _loadURL ->
            YWInternalImageLoader().loadUrlWithTransform(
                _context,
                _loadURL,
                config,
                resourceReadyRequestListener,
                transformation
            )
        }
    }

    /**
     *
     * 恢复该 context 下暂停的图片加载请求
     */
    @JvmStatic
    fun resumeRequests2(context: Context?) {
        // Resumes requests tracked by the RequestManager that Glide.with returns for this context;
        // pairs with pauseRequests2.
        if (context != null) {
            //recovers all requests.
            Glide.with(context).resumeRequests()
        }
    }

    /**
     *
     * @param model          :保存图片来源
     * @param fileName       :图片保存别名文件
     * @hide 保存图片
     */
    @JvmStatic
    fun saveBitmap(
        context: Context?,
        @NonNull model: Any?,
        fileDirPath: String,
        fileName: String,
        overwrite: Boolean,
        onBitmapSaveListener: onBitmapSaveListener?
    ) {
        // With a null context nothing is saved and the listener, if present, receives onFail.
        if (context != null) {
            YWInternalImageLoader().saveBitmap(
                context,
                model,
                fileDirPath,
                fileName,
                overwrite,
                onBitmapSaveListener
            )
        } else {
            //context为null，不能保存图片，直接回调失败
            onBitmapSaveListener?.onFail("image load error : context is null")
        }
    }

    /**
     * Glide's clearDiskCache asserts a background thread, so calling this on the main thread
     * throws.
     */
    @JvmStatic
    fun clearDiskCache2(context: Context?) {
        if (context != null) {
            Glide.get(context).clearDiskCache()
        }
    }

    /**
     * Finds the disk-cache entry keyed by the URL and deletes its file; returns true only when a
     * file existed and File.delete succeeded, false otherwise.
     */
    @JvmStatic
    fun deleteCachedFile(context: Context?, url: String?): Boolean {
        if (context != null && url != null) {
            // Sits outside the try, so a main-thread call throws to the caller instead of
            // returning false.
            Util.assertBackgroundThread()
            try {
                // The GlideUrl's cache key is fed into a SHA-256 digest; its 32 bytes become a
                // 64-character hex name, the entry name looked up below.
                val key: Key = GlideUrl(url)
                val messageDigest = MessageDigest.getInstance("SHA-256")
                key.updateDiskCacheKey(messageDigest)
                val safeKey = Util.sha256BytesToHex(messageDigest.digest())

                val directory = Glide.getPhotoCacheDir(context)
                val version = 1
                val valueCount = 1
                // 250 * 1024 * 1024 = 262,144,000 bytes; the L suffix makes the product a Long, as
                // DiskLruCache.open takes.
                val psize = 250 * 1024 * 1024L

                // valueCount 1 means each entry holds a single file, which is why getFile(0) below
                // is the only index read.
                val disk = DiskLruCache.open(directory, version, valueCount, psize)
                // The finally closes the cache even when get throws; the returned Value still
                // holds its File references, so they are used after close.
                val value = try { disk.get(safeKey) } finally { disk.close() }

                // A missing entry or a file that no longer exists both fall through to return
                // false.
                if (value != null) {
                    val cacheFile = value.getFile(0)
                    if (cacheFile.exists()) {
                        Log.d("GlideImageLoader", "del cacheFile -> " + cacheFile.name)
                        return cacheFile.delete()
                    }
                }
            } catch (e: Exception) {
                // Any exception after the thread check is only printed, and the method returns
                // false.
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Glide's clearMemory asserts the main thread, unlike clearDiskCache2.
     */
    @JvmStatic
    fun clearMemoryCache(context: Context?) {
        if (context != null) {
            Glide.get(context).clearMemory()
        }
    }

    @JvmStatic
    fun getBitmap(context: Context?, @NonNull model: Any?): Bitmap? {
        // A 0 ms timeout is forwarded unchanged; what 0 means is decided inside loadBitmap.
        return getBitmapWithTimeout(context, model, 0, TimeUnit.MILLISECONDS)
    }

    @JvmStatic
    fun getBitmapWithTimeout(
        context: Context?,
        @NonNull model: Any?,
        timeout: Long,
        unit: TimeUnit): Bitmap? {
        // Forwards with config left at its null default.
        return fetchBitmap(
            context,
            model,
            timeout,
            unit
        )
    }

    @JvmOverloads
    @JvmStatic
    fun fetchBitmap(
        context: Context?,
        @NonNull model: Any?,
        timeout: Long = 0,
        unit: TimeUnit = TimeUnit.MILLISECONDS,
        config: RequestOptionsConfig.RequestConfig? = null
    ): Bitmap? {
        // A null context returns null without touching YWInternalImageLoader, the same result a
        // failed load might give.
        return if (context != null) {
            YWInternalImageLoader().loadBitmap(context, model, timeout, unit, config)
        } else {
            null
        }
    }

    /**
     * 异步加载 Bitmap，加载结果通过 [OnBitmapListener] 回调
     *
     * @param context      上下文
     * @param model        图片来源
     * @param listener     加载结果回调
     * @param config       加载配置
     */
    @JvmOverloads
    @JvmStatic
    fun loadBitmapAsync(
        context: Context?,
        @NonNull model: Any?,
        listener: OnBitmapListener?,
        config: RequestOptionsConfig.RequestConfig? = null
    ) {
        // Null context with a listener reports onFail; with no listener the call does nothing at
        // all.
        if (context == null && listener != null) {
            //context为null，不能加载图片，直接回调失败
            listener?.onFail("image load error : context is null")
        }
        // A separate check rather than an else, so only a non-null context reaches the loader.
        if (context != null) {
            YWInternalImageLoader().loadBitmapAsync(context, model, listener, config)
        }

    }

    /**
     * 按配置显示图片
     *
     * @param view               显示图片的 [View]
     * @param model              图片来源，一般为图片 URL
     * @param config             加载配置
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun displayImageWithConfig(
        view: View?,
        model: Any?,
        config : RequestOptionsConfig.RequestConfig?
    ){
        // Listener and progress listener stay null through the defaults of
        // displayImageWithConfigAndProgress.
        displayImageWithConfigAndProgress(view,model,config)
    }

    /**
     * 实现加载需要的图片配置，同时增加加载状态监听回调
     *
     * @param view         显示图片的 [View]
     * @param model        图片来源，一般为图片 URL
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun displayImageWithConfigAndListener(
        view: View?,
        model: Any?,
        config : RequestOptionsConfig.RequestConfig?,
        listener: OnImageListener?
    ){
        // Only the progress listener defaults to null here.
        displayImageWithConfigAndProgress(view,model,config,listener)
    }

    /**
     * 实现加载需要的图片配置，同时增加加载状态监听回调、加载进度回调
     */
    @JvmOverloads
    @JvmStatic
    fun displayImageWithConfigAndProgress(
        view: View?,
        model: Any?,
        config: RequestOptionsConfig.RequestConfig?,
        listener: OnImageListener? = null,
        progressListener: OnProgressListener? = null
    ){
        // Every config-based display path ends here, so changes to loadWithConfig's arguments
        // affect all of them.
        YWInternalImageLoader().loadWithConfig(view, model, config, listener, progressListener)
    }

    /**
     * 带边框的圆形图片
     *
     * @param view               显示图片的 [View]
     * @param model              图片来源，一般为图片 URL
     * @param width              图片 TargetSize 宽度 （单位：px）
     * @param borderColor        边框颜色
     * @param borderWidth        边框宽度
     * @param defaultResId       默认占位图
     * @param errorResId         加载失败占位图
     * @param listener           加载状态回调
     * @param progressListener   进度回调
     */
    @JvmOverloads
    @JvmStatic
    fun displayImageWithBorder(
        view: View?,
        model: Any?,
        @Px width: Int = 0,
        @ColorInt borderColor: Int = 0,
        @Px borderWidth: Int = 0,
        @DrawableRes defaultResId: Int = 0,
        @DrawableRes errorResId: Int = 0,
        listener: OnImageListener? = null,
        progressListener: OnProgressListener? = null
    ) {
        // All sizes, color and resource ids default to 0 and are forwarded in the same order to
        // loadCircle.
        YWInternalImageLoader().loadCircle(
            view,
            model,
            width,
            borderColor,
            borderWidth,
            defaultResId,
            errorResId,
            listener,
            progressListener
        )
    }

    /**
     *
     * 暂停该 context 下的图片加载请求
     */
    @JvmStatic
    fun pauseRequests2(context: Context?) {
        // Paused requests stay paused until resumeRequests2 is called with a context that resolves
        // to the same RequestManager.
        if (context != null) {
            //pauses all pending load requests.
            Glide.with(context).pauseRequests()
        }
    }


    /**
     * 加载图片到 View（loadImage 的 View 版本），同 [displayImageWithConfigAndProgress]
     */
    @JvmOverloads
    @JvmStatic
    fun loadImage(
        view: View?,
        model: Any?,
        config: RequestOptionsConfig.RequestConfig? = null,
        listener: OnImageListener? = null,
        progressListener: OnProgressListener? = null
    ) {
        // Overloads loadImage by first parameter type; a call whose first argument is a bare null
        // literal matches both Context? and View? and does not compile.
        displayImageWithConfigAndProgress(view, model, config, listener, progressListener)
    }
}
