/*
 * Keeps one process-wide RequestConfig and hands out builders seeded from copies of it, so changes
 * made for a single load never touch the shared base. RequestConfig is a mutable data class with a
 * default for every option. Builder edits its own copy, and build() returns yet another copy.
 * setRequestConfig swaps the base reference, and configs built earlier keep the values they
 * copied.
 */
package com.ixlefen.component.imageloader

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Transformation

/**
 * Holds the app-wide base request config; every load starts from a copy of it.
 */
object RequestOptionsConfig {

    /**
     * Volatile, so a base set on one thread is seen by loads on others. The getters return this
     * object itself, not a copy, so assigning its var fields changes the base for every later
     * builder.
     */
    @Volatile
    private var requestConfig: RequestConfig = RequestConfig()

    @JvmStatic
    fun getRequestConfig(): RequestConfig = requestConfig

    @JvmStatic
    fun setRequestConfig(config: RequestConfig) {
        requestConfig = config
    }

    /**
     * getDefaultConfig and getDefault return the same object as getRequestConfig.
     */
    @JvmStatic
    fun getDefaultConfig(): RequestConfig = requestConfig

    @JvmStatic
    fun getDefault(): RequestConfig = requestConfig

    /**
     * Copies the base at call time, so a later setRequestConfig does not reach a builder that
     * already exists.
     */
    @JvmStatic
    fun builder(): RequestConfig.Builder = requestConfig.newBuilder()

    /**
     * copy() on a data class is shallow: Drawables, the Key, Transformations and the
     * transformations list stay shared between every copy.
     */
    data class RequestConfig(
        var placeholderResId: Int = 0,
        var placeholderDrawable: Drawable? = null,
        var errorResId: Int = 0,
        var errorDrawable: Drawable? = null,
        var overrideWidth: Int = 0,
        var overrideHeight: Int = 0,
        var signature: Key? = null,
        var priority: LoadPriority = LoadPriority.NORMAL,
        var dontAnimate: Boolean = false,
        var onlyRetrieveFromCache: Boolean = false,
        var diskCache: DiskCache = DiskCache.NONE,
        var skipMemoryCache: Boolean = false,
        var scaleType: ScaleType = ScaleType.RESOURCE,
        var loadType: LoadType = LoadType.NORMAL,
        var blur: Boolean = false,
        var blurRadius: Int = 25,
        var grayscale: Boolean = false,
        var circle: Boolean = false,
        var borderWidth: Int = 0,
        var borderColor: Int = 0,
        var paddingWidth: Int = 0,
        var paddingColor: Int = 0,
        var round: Boolean = false,
        var roundRadius: Int = 0,
        var cornerTopLeft: Int = 0,
        var cornerTopRight: Int = 0,
        var cornerBottomLeft: Int = 0,
        var cornerBottomRight: Int = 0,
        var mask: Boolean = false,
        var maskColor: Int = 0,
        var maskShape: Drawable? = null,
        var maskShapeScale: Float = 1f,
        var transformation: Transformation<Bitmap>? = null,
        var transformations: List<Transformation<Bitmap>>? = null,
        var thumbnailUrl: String = "",
        var decodeFormat: DecodeFormat? = null,
        var loopCount: Int = -1,
        var applyDensity: Boolean = false
    ) {
        enum class DiskCache { ALL, NONE, DATA, RESOURCE, AUTOMATIC }

        enum class LoadPriority { LOW, NORMAL, HIGH, IMMEDIATE }

        /** RESOURCE follows the ImageView's own scale type. */
        enum class ScaleType { CENTER_CROP, CENTER_INSIDE, FIT_CENTER, RESOURCE }

        enum class LoadType { NORMAL, GIF, SVG, WEP }

        // The builder works on a copy, so this config is never changed through it.
        fun newBuilder(): Builder = Builder(copy())

        // Same as newBuilder.
        fun toBuilder(): Builder = newBuilder()

        /** Starts over from the app-wide base config. */
        fun useDefaultOptions(): Builder = RequestOptionsConfig.getRequestConfig().newBuilder()

        /** Sets on a private copy; build() hands out another copy, so a builder can be reused. */
        class Builder(private val config: RequestConfig) {
            // Does nothing, because a builder already starts from its source config.
            fun withDefaults() = apply { }
            fun placeholder(resId: Int) = apply { config.placeholderResId = resId }
            // Clears the resource id, but placeholder(Int) leaves an earlier drawable in place, so
            // calling the drawable form first and the Int form second leaves both set. error()
            // behaves the same way.
            fun placeholder(drawable: Drawable?) = apply { config.placeholderResId = 0; config.placeholderDrawable = drawable }
            fun setPlaceholder(resId: Int) = placeholder(resId)
            fun error(resId: Int) = apply { config.errorResId = resId }
            fun error(drawable: Drawable?) = apply { config.errorResId = 0; config.errorDrawable = drawable }
            fun setErrorResId(resId: Int) = error(resId)
            // Despite its name, this takes a resource id and sets errorResId, exactly like
            // error(Int).
            fun setErrorDrawable(resId: Int) = error(resId)
            // width, setWidth and overrideWidth all set overrideWidth. The height variants
            // likewise all set overrideHeight.
            fun width(width: Int) = apply { config.overrideWidth = width }
            fun height(height: Int) = apply { config.overrideHeight = height }
            fun setWidth(width: Int) = width(width)
            fun setHeight(height: Int) = height(height)
            fun overrideWidth(width: Int) = width(width)
            fun overrideHeight(height: Int) = height(height)
            fun signature(key: Key?) = apply { config.signature = key }
            fun priority(priority: LoadPriority) = apply { config.priority = priority }
            fun dontAnimate(dontAnimate: Boolean) = apply { config.dontAnimate = dontAnimate }
            fun onlyRetrieveFromCache(only: Boolean) = apply { config.onlyRetrieveFromCache = only }
            fun diskCache(diskCache: DiskCache) = apply { config.diskCache = diskCache }
            fun skipMemoryCache(skip: Boolean) = apply { config.skipMemoryCache = skip }
            fun scaleType(scaleType: ScaleType) = apply { config.scaleType = scaleType }
            fun loadType(loadType: LoadType) = apply { config.loadType = loadType }
            // Switches blur on as well as setting the radius. No builder call switches it off
            // again.
            fun blur(radius: Int) = apply { config.blur = true; config.blurRadius = radius }
            fun grayscale(grayscale: Boolean) = apply { config.grayscale = grayscale }
            fun circleCrop() = circleCrop(true)
            fun circleCrop(circle: Boolean) = apply { config.circle = circle }
            fun setCircleCrop(circle: Boolean) = circleCrop(circle)
            fun border(width: Int, color: Int) = apply { config.borderWidth = width; config.borderColor = color }
            // roundCorner sets only the flag and cornerRadius only the radius. setRoundCorner and
            // setRadius set both at once.
            fun roundCorner(round: Boolean) = apply { config.round = round }
            fun cornerRadius(radius: Int) = apply { config.roundRadius = radius }
            fun setRoundCorner(radius: Int) = apply { config.round = true; config.roundRadius = radius }
            fun setRadius(radius: Int) = setRoundCorner(radius)
            // Turns round on and sets the four corner radii, leaving roundRadius as it was.
            fun corners(topLeft: Int, topRight: Int, bottomLeft: Int, bottomRight: Int) = apply {
                config.round = true
                config.cornerTopLeft = topLeft
                config.cornerTopRight = topRight
                config.cornerBottomLeft = bottomLeft
                config.cornerBottomRight = bottomRight
            }
            // Switches mask on. maskShape and maskShapeScale have no builder setter and keep
            // whatever the source config held.
            fun maskColor(color: Int) = apply { config.mask = true; config.maskColor = color }
            fun transformation(transformation: Transformation<Bitmap>?) = apply { config.transformation = transformation }
            fun transformations(list: List<Transformation<Bitmap>>?) = apply { config.transformations = list }
            fun thumbnailUrl(url: String) = apply { config.thumbnailUrl = url }
            fun decodeFormat(format: DecodeFormat?) = apply { config.decodeFormat = format }
            fun loopCount(count: Int) = apply { config.loopCount = count }
            fun applyDensity(apply: Boolean) = apply { config.applyDensity = apply }
            // Returns a fresh copy. For example, build(), then width(100), then build() again
            // gives two configs, and only the second has overrideWidth 100.
            fun build(): RequestConfig = config.copy()
        }
    }
}
