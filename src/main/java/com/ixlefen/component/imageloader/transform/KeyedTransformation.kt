package com.ixlefen.component.imageloader.transform

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Base of this package's transformations: the class name and the given parameters make the cache
 * key, equals and hashCode, so equal settings share cached results.
 */
abstract class KeyedTransformation(private vararg val params: Any) : BitmapTransformation() {
    private val id: String get() = javaClass.name + params.joinToString(",", "(", ")")

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(id.toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is KeyedTransformation && other.id == id

    override fun hashCode(): Int = id.hashCode()
}
