/*
 * Fades the children out across a vertical strip that ends gradientMargin before the right edge.
 * dispatchDraw first draws the children into an offscreen layer. It then paints a horizontal
 * gradient rectangle with DST_OUT, which removes layer alpha in proportion to the gradient's
 * alpha, and composites the layer back. Content to the right of the strip, inside the margin, is
 * left untouched.
 */
package com.xx.reader.main.bookstore.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.util.AttributeSet
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.hook.view.HookRelativeLayout
import com.xx.reader.R
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt

/**
 * 用来做 渐变遮掩排行榜的view
 */
class BookstoreRankMaskView : HookRelativeLayout {
    companion object {
        private const val TAG = "BookstoreRankMaskView"
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Reused across frames; its shader and xfermode are reassigned on every draw.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The strip is [width - gradientWidth - gradientMargin, width - gradientMargin]. For a width
     * of 300 with converted values 72 and 36, it runs from 192 to 264.
     */
    private val gradientWidth = 24.toDimensionInt()

    private val gradientMargin = 12.toDimensionInt()

    // 渐变颜色
    private val gradientColors by lazy {
        intArrayOf(
            Color.TRANSPARENT,
            YWResUtil.getColor(context, R.color.neutral_surface)
        )
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The layer confines DST_OUT to the children drawn here. Without it, the erase would also
        // cut through whatever was drawn beneath this view.
        val saveCount =
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.dispatchDraw(canvas)

        // 设置渐变效果
        paint.shader =
            LinearGradient(
                width.toFloat() - gradientWidth - gradientMargin, 0f,
                width.toFloat() - gradientMargin, 0f,
                gradientColors, null, Shader.TileMode.CLAMP
            )

        // 使用 PorterDuffXfermode 设置透明度
        paint.xfermode =
            PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

        // 绘制透明渐变区域
        canvas.drawRect(
            width.toFloat() - gradientWidth - gradientMargin, 0f,
            width.toFloat() - gradientMargin, height.toFloat(), paint
        )
        canvas.restoreToCount(saveCount)
        // Runs on every draw pass.
        Logger.i(
            TAG,
            "dispatchDraw rect left: ${width.toFloat() - gradientWidth - gradientMargin}, right: ${width.toFloat() - gradientMargin}"
        )
    }
}
