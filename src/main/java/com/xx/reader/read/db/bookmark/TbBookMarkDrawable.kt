/*
 * Paints a bookmark icon whose image depends on the reader theme. The bitmap is decoded once in
 * init, from the theme that ReaderTheme.resolveTheme returns. draw scales that bitmap into a
 * rectangle sized by the intrinsic width and height, which are a third of the bitmap's pixel size.
 */
package com.xx.reader.read.db.bookmark

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

import com.xx.reader.read.R
import com.xx.reader.read.config.ReaderTheme

class TbBookMarkDrawable(
    private val context: Context,
    private val readerTheme: Int
): Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var bitmap: Bitmap? = null

    init {
        val theme = ReaderTheme.resolveTheme(readerTheme)
        bitmap = when (theme) {
            ReaderTheme.basic -> {
                BitmapFactory.decodeResource(context.resources, R.drawable.ic_tb_bookmark_basic)
            }
            ReaderTheme.cornSilk -> {
                BitmapFactory.decodeResource(context.resources, R.drawable.ic_tb_bookmark_cornsilk)
            }
            ReaderTheme.graniteGreen -> {
                BitmapFactory.decodeResource(context.resources,R.drawable.ic_tb_bookmark_granite_green)
            }
            ReaderTheme.fiberPaper -> {
                BitmapFactory.decodeResource(context.resources,R.drawable.ic_tb_bookmark_fiber_paper)
            }
            ReaderTheme.antiquePaper -> {
                BitmapFactory.decodeResource(context.resources, R.drawable.ic_tb_bookmark_antique_paper)
            }
            // shadow, like any theme not listed, uses the basic icon.
            ReaderTheme.shadow -> {
                BitmapFactory.decodeResource(context.resources, R.drawable.ic_tb_bookmark_basic)
            }
            else -> {
                BitmapFactory.decodeResource(context.resources, R.drawable.ic_tb_bookmark_basic)
            }
        }
    }

    override fun draw(canvas: Canvas) {
        // Draws at the origin with the intrinsic size, not at the bounds set on the drawable; the
        // null source rect means the whole bitmap is scaled into it.
        val dst = Rect(0, 0, intrinsicWidth, intrinsicHeight)
        canvas.drawBitmap(bitmap!!,null,dst,paint)
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * Integer division by three: a 90x120 pixel bitmap gives an intrinsic size of 30x40.
     */
    override fun getIntrinsicWidth(): Int {
        return bitmap!!.width / 3
    }

    override fun getIntrinsicHeight(): Int {
        return bitmap!!.height / 3
    }
}
