package com.qq.reader.share.request

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.qq.reader.share.ShareClientConstant
import com.qq.reader.share.dft.DefaultShareRequestForBook

class ShareRequestForHomePageBook(context: Context?) : DefaultShareRequestForBook(context) {
    private var bookId: String? = null

    public override fun buildServerUrl(): String {
        return ShareClientConstant.ServerUrl.recommendDetailShareUrl + getShareId()
    }

    override fun decodeScaledBitmap(file: ByteArray, platformType: Int): Bitmap? {
        // Undecodable bytes give null here, and the method then returns null.
        var sampledBitmap: Bitmap? = BitmapFactory.decodeByteArray(file, 0, file.size)
        val sampledBitmap1 = sampledBitmap
        var resultBitmap: Bitmap? = null

        if (sampledBitmap1 != null) {
            val width = sampledBitmap1.width
            val height = sampledBitmap1.height
            // Takes a centered square of side min(width, height). For example, 300x200 gives a
            // 200x200 crop at x offset 50.
            val minWidth = if (width >= height) height else width
            val xOffset = (width - minWidth) / 2
            val yOffset = (height - minWidth) / 2
            val clippedBitmap = Bitmap.createBitmap(sampledBitmap1, xOffset, yOffset, minWidth, minWidth)
            val clippedWidth = clippedBitmap.width
            val clippedHeight = clippedBitmap.height
            // The byte budget depends on platformType: 1050000 bytes when it is 4, otherwise
            // 32768.
            val maxByteCount = if (platformType == 4) 1050000 else 32768
            if (clippedBitmap.byteCount > maxByteCount) {
                // Dividing both sides by sqrt(bytes/max) brings the byte count under the budget.
                // For example, 400x400 ARGB_8888 is 640000 bytes; ratio ≈ 4.42 gives side 90, or
                // 32400 bytes.
                val ratio = (clippedBitmap.byteCount * 1.0 / maxByteCount).let { Math.sqrt(it) }
                val scaledWidth = clippedWidth / ratio
                val scaledHeight = clippedHeight / ratio
                val scaleDimension = (if (scaledWidth < scaledHeight) scaledWidth else scaledHeight).toInt()
                val scaledBitmap = Bitmap.createScaledBitmap(clippedBitmap, scaleDimension, scaleDimension, true)
                clippedBitmap.recycle()
                if (scaledBitmap != sampledBitmap1) {
                    sampledBitmap1.recycle()
                }
                sampledBitmap = scaledBitmap
            }
            if (sampledBitmap != null) {
                resultBitmap = ShareClientUtil.cropToSquare(sampledBitmap)
                // Recycle the intermediate only when cropToSquare returned a different object.
                if (resultBitmap != sampledBitmap) {
                    sampledBitmap.recycle()
                }
            }
        }
        return resultBitmap
    }

    override fun fetchBookDetail() {
        requestBookDetail(bookId)
    }

    fun setBookId(bookId: String?) {
        this.bookId = bookId
    }
}
