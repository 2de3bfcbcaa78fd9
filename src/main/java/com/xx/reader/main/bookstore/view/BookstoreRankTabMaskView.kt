/*
 * Fades the children out across a strip flush with the right edge. Children are drawn into an
 * offscreen layer, and a horizontal gradient rectangle painted with DST_OUT removes their alpha in
 * proportion to the gradient's alpha. The layer is then restored onto the canvas.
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
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.xx.reader.R
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt

/**
 * 用来做 渐变遮掩排行榜tab的视图
 */
class BookstoreRankTabMaskView : HookFrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Reused across frames; shader and xfermode are set again on each draw.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The strip spans [width - gradientWidth, width]. With width 300 and a converted value of 72,
     * it runs from 228 to 300.
     */
    private val gradientWidth = 24.toDimensionInt()

    // 渐变颜色
    private val gradientColors by lazy {
        intArrayOf(
            Color.TRANSPARENT,
            YWResUtil.getColor(context, R.color.neutral_surface)
        )
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The layer limits DST_OUT to this view's children so nothing behind the view is erased.
        val saveCount =
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.dispatchDraw(canvas)

        // 设置渐变效果
        paint.shader =
            LinearGradient(
                width.toFloat() - gradientWidth, 0f,
                width.toFloat(), 0f,
                gradientColors, null, Shader.TileMode.CLAMP
            )

        // 使用 PorterDuffXfermode 设置透明度
        paint.xfermode =
            PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

        // 绘制透明渐变区域
        canvas.drawRect(
            width.toFloat() - gradientWidth, 0f,
            width.toFloat(), height.toFloat(), paint
        )
        canvas.restoreToCount(saveCount)
    }
}
