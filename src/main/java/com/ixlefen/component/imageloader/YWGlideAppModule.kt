/*
 * Configures Glide from YWImageComponent.config when Glide initializes, so config changes made
 * after that point do not reach the running instance. applyOptions chooses a disk cache from the
 * configured path and storage permission, sizes the memory cache from config or from
 * MemorySizeCalculator, and sets the bitmap pool, decode format and connectivity monitor.
 * registerComponents then installs an OkHttp URL loader when a client exists, adds SVG decoding,
 * and forwards to any library modules listed in config. OkHttpLibraryGlideModule is excluded, so
 * the OkHttp loader appears only through the replace call below.
 */
package com.ixlefen.component.imageloader

import android.Manifest
import android.content.Context
import android.graphics.drawable.PictureDrawable

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.Excludes
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget
import com.caverock.androidsvg.SVG
import com.ixlefen.component.imageloader.YWImageComponent.config
import com.ixlefen.component.imageloader.decoder.SvgDecoder
import com.ixlefen.component.imageloader.decoder.SvgDrawableTranscoder
import com.ixlefen.component.imageloader.dispatch.YWDispatchingProgressHelper
import com.ixlefen.component.imageloader.monitor.Reporter
import com.ixlefen.component.imageloader.monitor.cachewrapper.DiskLruCacheWrapperDelegate
import com.ixlefen.component.imageloader.monitor.cachewrapper.GlideCacheDiskCacheFactoryDelegate
import com.ixlefen.component.imageloader.util.Util

import java.io.File
import java.io.InputStream

@GlideModule
@Excludes(OkHttpLibraryGlideModule::class)
internal class YWGlideAppModule : AppGlideModule() {

    /**
     * The cache is stored in config.diskCachePath and limited to diskCacheSize bytes; mkdir
     * creates only the last directory of that path.
     */
    private fun createDiskCache(): DiskCache {
        val diskCachePath = config.diskCachePath
        val diskCacheDirectory = File(diskCachePath)
        if (!diskCacheDirectory.exists()) {
            diskCacheDirectory.mkdir()
        }
        // The delegate needs a context, so the plain wrapper is used when config.context is null.
        return if (config.context != null) {
            DiskLruCacheWrapperDelegate(
                DiskLruCacheWrapper.create(
                    diskCacheDirectory,
                    config.diskCacheSize.toLong()
                ), config.context!!
            )
        } else {
            DiskLruCacheWrapper.create(diskCacheDirectory, config.diskCacheSize.toLong())
        }
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Glide keeps its request on views under this id instead of the plain view tag, so the
        // app's own setTag calls don't collide with it.
        ViewTarget.setTagId(R.id.glide_tag_id)
        // Without write permission an external cache path is unusable, so fall back to the internal cache
        if (!Util.hasPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) && Util.isExternalStoragePath(config.diskCachePath)
        ) {
            // This factory puts the cache in the app's internal cache directory; only
            // diskCacheSize carries over from config.
            builder.setDiskCache(
                GlideCacheDiskCacheFactoryDelegate(
                    InternalCacheDiskCacheFactory(
                        context,
                        config.diskCacheSize.toLong()
                    ),
                    context
                )
            )
        } else if (config.diskCachePath.isNotEmpty()) {
            // The lambda serves as a DiskCache.Factory, so the directory is created and the cache
            // built only when Glide asks for it, not during applyOptions.
            builder.setDiskCache { createDiskCache() }
        } else {
            // An empty path selects Glide's external-preferred cache, which uses external cache
            // storage when available.
            builder.setDiskCache(
                GlideCacheDiskCacheFactoryDelegate(
                    ExternalPreferredCacheDiskCacheFactory(
                        context,
                        config.diskCacheSize.toLong()
                    ),
                    context
                )
            )
        }
        // The calculator derives sizes from the device; it supplies the memory-cache default and
        // always supplies the bitmap pool size.
        val calculator = MemorySizeCalculator.Builder(context).build()
        when {
            // Only a positive size overrides the default; the Config default of 0, or a negative
            // value, falls through to the calculator.
            config.memoryCacheSize > 0 -> {
                val customMemoryCacheSize = config.memoryCacheSize
                builder.setMemoryCache(LruResourceCache(customMemoryCacheSize.toLong()))
            }
            else -> {
                val defaultMemoryCacheSize = calculator.memoryCacheSize
                builder.setMemoryCache(LruResourceCache(defaultMemoryCacheSize.toLong()))
            }
        }
        val bitmapPoolSize = calculator.bitmapPoolSize
        builder.setBitmapPool(LruBitmapPool(bitmapPoolSize.toLong()))
        // Any value other than PREFER_RGB_565 maps to Glide's ARGB_8888.
        builder.setDefaultRequestOptions(
            RequestOptions().format(
                if (config.decodeFormat == DecodeFormat.PREFER_RGB_565) com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565 else com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888
            )
        )

        // When this returns false, Glide keeps its own connectivity monitor factory.
        if (YWConnectivityMonitorFactory.useGlideConnectivityMonitorFactory()) {
            builder.setConnectivityMonitorFactory(YWConnectivityMonitorFactory)
        }
        // Both run during Glide initialization, before registerComponents.
        Reporter.init()
        CrashFacade.init(context)
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        // With no client, Glide's built-in GlideUrl loader stays in place.
        val okHttpClient = YWDispatchingProgressHelper.getClient()
        if (okHttpClient != null) {
            registry.replace(
                GlideUrl::class.java, InputStream::class.java,
                OkHttpUrlLoader.Factory(okHttpClient)
            )
        }
        // The decoder turns an InputStream into SVG, and the transcoder turns SVG into
        // PictureDrawable, so SVG loads request PictureDrawable.
        registry.register(
            SVG::class.java,
            PictureDrawable::class.java, SvgDrawableTranscoder()
        ).append(InputStream::class.java, SVG::class.java, SvgDecoder())
        // Because manifest parsing is off, this list is how extra library modules get to register;
        // a null list registers nothing.
        val libraryGlideModules = config.libraryGlideModules
        if (libraryGlideModules != null) for (libraryGlideModule in libraryGlideModules) {
            libraryGlideModule.registerComponents(context, glide, registry)
        }
    }

    /**
     * Glide will not look for modules declared in AndroidManifest.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
