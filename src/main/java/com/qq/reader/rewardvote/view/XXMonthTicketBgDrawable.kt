/*
 * Draws a two-layer button background from two bundled bitmaps, each recolored by an SRC_IN filter
 * so only the bitmap's shape is kept and every visible pixel takes that layer's single color.
 */
package com.qq.reader.rewardvote.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.NinePatch
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import com.qq.reader.common.Init
import com.qq.reader.rewardvote.R
import com.ixlefen.baseutil.YWCommonUtil

/**
 * Two tinted layers share one paint: a nine-patch inner fill inset by 6dp on every side, and
 * an outer frame scaled to the full bounds. Defaults are red inside and yellow outside.
 */
class XXMonthTicketBgDrawable : Drawable {
    private var innerBitmap: Bitmap
    private val outerBitmap: Bitmap
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var innerFilter = PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN) //内层颜色
    private var outerFilter = PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN) //外层颜色

    constructor() : super()

    /**
     * Delegating to this() runs the property initializers and the init block first, so the bitmaps
     * are decoded and the default filters are then replaced by the given colors.
     */
    constructor(@ColorInt innerColor: Int, @ColorInt outerColor: Int) : this() {
        innerFilter = PorterDuffColorFilter(innerColor, PorterDuff.Mode.SRC_IN)
        outerFilter = PorterDuffColorFilter(outerColor, PorterDuff.Mode.SRC_IN)
    }

    init {
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true
        // Each instance decodes its own copies of both bitmaps.
        innerBitmap = BitmapFactory.decodeResource(Init.application.resources, R.drawable.bg_btnitem_month_inner)
        outerBitmap = BitmapFactory.decodeResource(Init.application.resources, R.drawable.bg_btnitem_month_outer)
    }

    override fun draw(canvas: Canvas) {
        // If dpToPx(6f) gives 18 and bounds are 0,0,300,120, the inner fill covers 18,18 to
        // 282,102; a new NinePatch is built on every draw, stretching by the chunk stored in the
        // inner bitmap.
        val padding = YWCommonUtil.dpToPx(6f)
        //可拉伸内部
        val ninePatch = NinePatch(innerBitmap, innerBitmap.ninePatchChunk, null)
        paint.colorFilter = innerFilter
        ninePatch.draw(canvas, Rect(bounds.left + padding, bounds.top + padding, bounds.right - padding, bounds.bottom - padding), paint)
        // The frame is drawn after the fill, so it sits on top, scaled to the full bounds with the
        // same paint.
        paint.colorFilter = outerFilter

        //不可拉伸的边框
        canvas.drawBitmap(outerBitmap, null, bounds, paint)
    }

    /**
     * Because both layers share this paint, the alpha applies to the fill and the frame alike.
     */
    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
