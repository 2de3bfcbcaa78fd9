/*
 * Draws a bookmark icon whose bitmap is chosen by reader theme and decoded once at construction.
 * It reports a third of the bitmap's size as its intrinsic size and draws the whole bitmap scaled
 * into that box at the canvas origin. Alpha and color filter requests are ignored.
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

/**
 * 绘制listReader模式 书签
 */
class LrBookMarkDrawable(private val context: Context, private val themeId: Int) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)


    private var bitmap: Bitmap? = null

    init {

        // The shadow theme and any unmatched theme both use the basic icon.
        bitmap = when(ReaderTheme.Companion.resolveTheme(themeId)){
            ReaderTheme.basic -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_lr_bookmark_basic)
            ReaderTheme.cornSilk -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_lr_bookmark_cornsilk)
            ReaderTheme.graniteGreen -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_lr_bookmark_granite_green)
            ReaderTheme.fiberPaper -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_lr_bookmark_fiber_paper)
            ReaderTheme.antiquePaper -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_lr_bookmark_antique_paper)
            ReaderTheme.shadow -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_lr_bookmark_basic)
            else -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_lr_bookmark_basic)
        }

    }

    override fun draw(canvas: Canvas) {
        // The destination box starts at 0,0 and ignores getBounds. For a 90 by 60 bitmap, the full
        // image is drawn shrunk to 30 by 20.
        val bitmapSrcRect = Rect(0, 0, intrinsicWidth, intrinsicHeight)
        canvas.drawBitmap(bitmap!!, null, bitmapSrcRect, paint)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun getIntrinsicHeight(): Int {
        // Integer division drops the remainder, so a height of 100 gives 33.
        return bitmap!!.height / 3
    }

    override fun getIntrinsicWidth(): Int {
        return bitmap!!.width / 3
    }

}
