/*
 * Helpers for the comment list: one redraws a bitmap into a new bitmap of the same size under a
 * four-corner perspective mapping, and one writes info logs under a fixed tag.
 */
package com.xx.reader.bookcomment.list

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.qq.reader.component.logger.Logger

object BookCommentListUtil {


    /**
     * bitmap 斜切
     */

    fun skewBitmap(originBitmap: Bitmap, skew: Float): Bitmap {
        val width = originBitmap.width
        // The new bitmap copies the source's width, height and config; it is a fresh bitmap, and
        // the source is left unchanged.
        val newBmp =
            Bitmap.createBitmap(originBitmap.width, originBitmap.height, originBitmap.config)
        val canvas = Canvas(newBmp)
        val matrix = Matrix()

        val height = originBitmap.height
        // Corners are listed top-left, bottom-left, bottom-right, top-right, in the same order as
        // in dst.
        val src = floatArrayOf(
            0f, 0f,
            0f, height.toFloat(),
            width.toFloat(), height.toFloat(),
            width.toFloat(), 0f
        )
        // Only the left edge moves, with its top lowered and its bottom raised by skew. With
        // height 100 and skew 10, the left edge spans y=10 to y=90 while the right edge keeps its
        // full height.
        val dst = floatArrayOf(
            0f, 0f + skew,
            0f, height.toFloat() - skew,
            width.toFloat(), height.toFloat(),
            width.toFloat(), 0f
        )
        matrix.setPolyToPoly(src, 0, dst, 0, 4)
        val paint = Paint()
        paint.isAntiAlias = true
        canvas.drawBitmap(originBitmap, matrix, paint)
        return newBmp
    }

    @JvmStatic
    fun log(msg: String) {
        Logger.i("BookComment_TAG", msg, true)
    }
}
