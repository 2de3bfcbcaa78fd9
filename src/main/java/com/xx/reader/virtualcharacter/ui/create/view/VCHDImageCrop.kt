/*
 * Glide transformation that scales a bitmap to fill a fixed targetWidth by targetHeight box and
 * crops the overflow, centring horizontally and placing the vertical crop by verticalOffsetRatio.
 * transform computes the scale and offsets, clamps the vertical offset, and draws into a bitmap
 * taken from the pool. equals, hashCode and updateDiskCacheKey all derive from the same three
 * fields, so results are keyed per configuration.
 */
package com.xx.reader.virtualcharacter.ui.create.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.qq.reader.component.logger.Logger
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.concurrent.locks.ReentrantLock

class VCHDImageCrop(
    private val targetWidth: Int,
    private val targetHeight: Int,
    private val verticalOffsetRatio: Float,
) : BitmapTransformation() {
    private val cacheId = "com.xx.reader.virtualcharacter.ui.create.view.VCHDImageCrop"
    private val cacheIdBytes = cacheId.toByteArray(Key.CHARSET)
    private val lock = ReentrantLock()
    private val paint = Paint(Paint.DITHER_FLAG or Paint.FILTER_BITMAP_FLAG)

    override fun transform(
        pool: BitmapPool,
        inBitmap: Bitmap,
        outWidth: Int,
        outHeight: Int,
    ): Bitmap {
        val matrix = Matrix()
        val scale: Float
        val dx: Float
        var dy: Float
        // Compares aspect ratios without division. A bitmap wider than the target scales by height
        // and is centred horizontally. Otherwise it scales by width, and the vertical overflow is
        // placed by the ratio: 0 keeps the top and 1 the bottom. For example, a 600x1000 bitmap
        // into 300x400 scales by 0.5 to 300x500, the overflow is -100, and a ratio of 0.3 gives dy
        // = -50 + 20 = -30.
        if (inBitmap.width * targetHeight > targetWidth * inBitmap.height) {
            scale = targetHeight.toFloat() / inBitmap.height
            dx = (targetWidth - inBitmap.width * scale) * 0.5f
            dy = (targetHeight - inBitmap.height * scale) * (verticalOffsetRatio - 0.5f)
        } else {
            scale = targetWidth.toFloat() / inBitmap.width
            dx = (targetWidth - inBitmap.width * scale) * 0.5f
            dy = (targetHeight - inBitmap.height * scale) * 0.5f + (targetHeight - inBitmap.height * scale) * (verticalOffsetRatio - 0.5f)
        }
        Logger.i("VCHDImageCrop", "transform: targetWidth=$targetWidth, targetHeight=$targetHeight, verticalOffsetRatio=$verticalOffsetRatio, bitmapWidth=${inBitmap.width}, bitmapHeight=${inBitmap.height}, scale=$scale, dx=$dx, dy=$dy")
        // update dy when exceed the crop bound
        if (dy > 0) {
            Logger.w("VCHDImageCrop", "dy exceed top")
            dy = 0f
        }
        if (dy < (targetHeight - inBitmap.height * scale)) {
            Logger.w("VCHDImageCrop", "dy exceed bottom")
            dy = (targetHeight - inBitmap.height * scale)
        }
        matrix.setScale(scale, scale)
        matrix.postTranslate(dx, dy)
        val result = pool[targetWidth, targetHeight, getSafeConfig(inBitmap)]
        drawWithMatrix(inBitmap, result, matrix)
        return result
    }

    private fun drawWithMatrix(inBitmap: Bitmap, result: Bitmap, matrix: Matrix) {
        // The lock makes draws through this instance run one at a time, and setBitmap(null)
        // detaches the result from the canvas before it is returned.
        lock.lock()
        try {
            val canvas = Canvas(result)
            canvas.drawBitmap(inBitmap, matrix, paint)
            canvas.setBitmap(null)
        } finally {
            lock.unlock()
        }
    }

    private fun getSafeConfig(bitmap: Bitmap): Bitmap.Config {
        return bitmap.config ?: Bitmap.Config.ARGB_8888
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val that = other as VCHDImageCrop
        // The float is compared with compareTo, which agrees with the bit-based value used in
        // hashCode.
        return targetWidth == that.targetWidth && targetHeight == that.targetHeight && that.verticalOffsetRatio.compareTo(verticalOffsetRatio) == 0
    }

    override fun hashCode(): Int {
        var result = targetWidth
        result = 31 * result + targetHeight
        result = 31 * result + if (verticalOffsetRatio != 0f) java.lang.Float.floatToIntBits(verticalOffsetRatio) else 0
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheIdBytes)
        messageDigest.update(ByteBuffer.allocate(16).putInt(targetWidth).putInt(targetHeight).putFloat(verticalOffsetRatio).array())
    }
}
