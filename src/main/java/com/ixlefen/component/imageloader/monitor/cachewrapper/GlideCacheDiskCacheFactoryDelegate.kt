package com.ixlefen.component.imageloader.monitor.cachewrapper

import android.content.Context
import com.bumptech.glide.load.engine.cache.DiskCache

/** Builds the factory's cache wrapped in DiskLruCacheWrapperDelegate; a null cache stays null. */
class GlideCacheDiskCacheFactoryDelegate(private val factory: DiskCache.Factory, private val context: Context) :
    DiskCache.Factory {
    override fun build(): DiskCache? = factory.build()?.let { DiskLruCacheWrapperDelegate(it, context) }
}
