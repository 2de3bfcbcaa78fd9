/*
 * Draws a static loading placeholder for a personal page using plain shapes on a Canvas, with no
 * child views. onDraw paints a header area of height contentHeight: an avatar circle, two text
 * bars beside it, and two full-width bars. If the view plus extraHeight is taller than that, it
 * then draws a rounded surface block with rows of bars, stopping once the next row would start
 * below the view. The canvas is moved with translate before each shape, and offsetX/offsetY keep
 * the running total so the moves can be undone and compared against the view's height.
 */
package com.xx.reader.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.qq.reader.statistics.hook.view.HookView
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil

class XxPersonalPageSkeletonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HookView(context, attrs, defStyleAttr) {
    private val tag = "SkeletonView"
    private var paint: Paint
    private var backgroundColor: Int
    private var surfaceColor: Int
    private var placeholderColor: Int = Color.BLUE
    private var titleHeight: Float = 40f
    private var subtitleHeight: Float = 40f
    private var bodyHeight: Float = 60f
    private var captionHeight: Float = 20f
    private var footerHeight: Float = 24f
    private var avatarRect: RectF = RectF()
    private var nameRect: RectF = RectF()
    private var subtitleRect: RectF = RectF()
    private var tagRect: RectF = RectF()
    private var statRect1: RectF = RectF()
    private var statRect2: RectF = RectF()
    private var statRect3: RectF = RectF()
    private var bannerRect: RectF = RectF()
    private var buttonRect: RectF = RectF()
    private var headerHeight: Float = YWCommonUtil.dpToPxFloat(88f)
    private var cornerRadius: Float = YWCommonUtil.dpToPxFloat(4f)
    private var smallGap: Float = YWCommonUtil.dpToPxFloat(12f)
    private var lineGap: Float = YWCommonUtil.dpToPxFloat(16f)
    private var rowSpacing: Float = YWCommonUtil.dpToPxFloat(32f)
    private var sectionGap: Float = YWCommonUtil.dpToPxFloat(40f)
    private var bannerHeight: Float = YWCommonUtil.dpToPxFloat(48f)
    private var contentGap: Float = YWCommonUtil.dpToPxFloat(50f)
    private var itemHeight: Float = YWCommonUtil.dpToPxFloat(56f)
    private var shortLineWidth: Float = YWCommonUtil.dpToPxFloat(84f)
    private var circleRadius: Float = YWCommonUtil.dpToPxFloat(24f)
    private var paddingSmall: Float = YWCommonUtil.dpToPxFloat(16f)
    private var tallRowHeight: Float = YWCommonUtil.dpToPxFloat(66f)
    private var paddingLeft: Float = YWCommonUtil.dpToPxFloat(16f)
    private var paddingTop: Float = YWCommonUtil.dpToPxFloat(16f)
    private var strongSurfaceColor: Int
    private var contentHeight: Float
    /**
     * Extra pixels added to measuredHeight when deciding whether the lower block is drawn, how far
     * its surface extends, and whether its first bar is drawn.
     */
    var extraHeight: Int = 0
    /**
     * Running sum of the canvas translations made in the current onDraw pass; both offsets are
     * reset at the start of each pass.
     */
    private var offsetX: Float = 0f
    private var offsetY: Float = 0f
    private var overflowHeight: Float = 0f

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundColor = ContextCompat.getColor(context, R.color.neutral_background)
        surfaceColor = ContextCompat.getColor(context, R.color.neutral_surface)
        strongSurfaceColor = ContextCompat.getColor(context, R.color.neutral_surface_strong)
        // With the dp values above this is 88 + 7×16 + 48 + 50 = 298dp before conversion. It
        // bounds the header background and marks where the lower block begins.
        contentHeight =
            headerHeight + lineGap * 7 + bannerHeight + contentGap
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        offsetX = 0f
        offsetY = 0f
        paint.color = backgroundColor
        // The background covers only the header area, so anything below contentHeight stays
        // undrawn unless the lower block is drawn.
        canvas.drawRect(0f, 0f, measuredWidth.toFloat(), contentHeight, paint)
        canvas.translate(paddingLeft, headerHeight)
        offsetX += paddingLeft
        offsetY += headerHeight
        paint.color = strongSurfaceColor
        // Coordinates are now relative to the translated origin (16dp, 88dp), so the avatar spans
        // 0..48dp to the right of the left padding.
        val circleCenterX = circleRadius
        val circleCenterY = circleRadius
        canvas.drawCircle(circleCenterX, circleCenterY, circleRadius, paint)
        // The name bar starts 12dp right of the 48dp avatar, at 60dp. Its width of W - 92dp puts
        // its right edge at W - 32dp here, which is 16dp from the view's right edge and mirrors
        // the left padding.
        val nameLeftX = 2 * circleRadius + smallGap
        val nameWidth =
            measuredWidth.toFloat() - lineGap - circleRadius - circleRadius - smallGap - lineGap
        val nameTopY = 0f
        val nameBottomY = lineGap
        canvas.drawRoundRect(
            nameLeftX,
            nameTopY,
            nameLeftX + nameWidth,
            nameBottomY,
            cornerRadius,
            cornerRadius,
            paint
        )
        canvas.translate(0f, lineGap)
        canvas.translate(0f, lineGap)
        offsetY += lineGap
        offsetY += lineGap
        // This bar has the same start as the name bar but is 84dp shorter, so it ends at W - 100dp
        // in these coordinates.
        val subtitleWidth =
            measuredWidth.toFloat() - lineGap - circleRadius - circleRadius - smallGap - shortLineWidth
        canvas.drawRoundRect(
            nameLeftX,
            0f,
            nameLeftX + subtitleWidth,
            lineGap,
            cornerRadius,
            cornerRadius,
            paint
        )
        // Moving down by lineGap plus bannerHeight leaves a 64dp step before the full-width bars.
        // Those bars span 0..W-32dp here, which insets them 16dp from both view edges.
        canvas.translate(0f, lineGap)
        canvas.translate(0f, bannerHeight)
        offsetY += lineGap
        offsetY += bannerHeight
        canvas.drawRoundRect(
            0f,
            0f,
            measuredWidth.toFloat() - lineGap - lineGap,
            lineGap,
            cornerRadius,
            cornerRadius,
            paint
        )
        canvas.translate(0f, lineGap)
        canvas.translate(0f, lineGap)
        offsetY += lineGap
        offsetY += lineGap
        canvas.drawRoundRect(
            0f,
            0f,
            measuredWidth.toFloat() - lineGap - lineGap,
            lineGap,
            cornerRadius,
            cornerRadius,
            paint
        )
        // Returns the canvas to the view's top-left. The offsets are reset here, so their later
        // values are measured from the view's top.
        canvas.translate(-offsetX, -offsetY)
        offsetX = 0f
        offsetY = 0f
        // Example: with measuredHeight 600dp and extraHeight 0, this gives 600 - 298 = 302dp. A
        // view no taller than 298dp, extraHeight included, stops here with only the header drawn.
        overflowHeight = (measuredHeight + extraHeight) - contentHeight
        if (overflowHeight <= 0) {
            return
        }
        // Starting 16dp above contentHeight makes the surface block overlap the header background,
        // so its rounded top corners sit on the header color.
        canvas.translate(0f, contentHeight - lineGap)
        offsetY += contentHeight - lineGap
        paint.color = surfaceColor
        // This shape is 32dp tall with a 16dp corner radius. The rect drawn next starts 16dp lower
        // and covers the shape's bottom half, so only the top corners stay rounded.
        canvas.drawRoundRect(
            0f,
            0f,
            measuredWidth.toFloat(),
            lineGap + lineGap,
            lineGap,
            lineGap,
            paint
        )
        canvas.translate(0f, lineGap)
        offsetY += lineGap
        // This rect runs from contentHeight down to measuredHeight + extraHeight - 16dp, which is
        // 298dp to 584dp in the example.
        canvas.drawRect(0f, 0f, measuredWidth.toFloat(), overflowHeight - lineGap, paint)
        canvas.translate(0f, sectionGap)
        offsetY += sectionGap
        // Only this test includes extraHeight, so only the first bar can start below
        // measuredHeight. Each later row is skipped as soon as its top reaches measuredHeight.
        if (offsetY >= measuredHeight + extraHeight) {
            return
        }
        // The bars switch to strongSurfaceColor and are inset 16dp on each side. In the example
        // they start at 338dp and then follow at 370dp, 402dp, 458dp, 490dp and 522dp.
        paint.color = strongSurfaceColor
        val featureTopY = 0f
        val featureBottomY = lineGap
        canvas.drawRoundRect(
            lineGap,
            featureTopY,
            measuredWidth.toFloat() - lineGap,
            featureBottomY,
            cornerRadius,
            cornerRadius,
            paint
        )
        canvas.translate(0f, rowSpacing)
        offsetY += rowSpacing
        if (offsetY >= measuredHeight) {
            return
        }
        canvas.drawRoundRect(
            lineGap,
            0f,
            measuredWidth.toFloat() - lineGap,
            lineGap,
            cornerRadius,
            cornerRadius,
            paint
        )
        canvas.translate(0f, rowSpacing)
        offsetY += rowSpacing
        if (offsetY >= measuredHeight) {
            return
        }
        // This bar ends at W - 84dp instead of W - 16dp, so the third bar in each group of three
        // is shorter.
        canvas.drawRoundRect(
            lineGap,
            0f,
            measuredWidth - shortLineWidth,
            lineGap,
            cornerRadius,
            cornerRadius,
            paint
        )
        val rowRectLeft = lineGap
        val rowRectRight = measuredWidth.toFloat() - lineGap
        val rowRectBottom = lineGap
        // itemHeight (56dp) is larger than rowSpacing (32dp), so this step leaves a wider gap
        // between the two groups of three bars.
        canvas.translate(0f, itemHeight)
        offsetY += itemHeight
        if (offsetY >= measuredHeight) {
            return
        }
        canvas.drawRoundRect(
            rowRectLeft,
            0f,
            rowRectRight,
            rowRectBottom,
            cornerRadius,
            cornerRadius,
            paint
        )
        canvas.translate(0f, rowSpacing)
        offsetY += rowSpacing
        if (offsetY >= measuredHeight) {
            return
        }
        canvas.drawRoundRect(
            rowRectLeft,
            0f,
            rowRectRight,
            rowRectBottom,
            cornerRadius,
            cornerRadius,
            paint
        )
        canvas.translate(0f, rowSpacing)
        offsetY += rowSpacing
        if (offsetY >= measuredHeight) {
            return
        }
        canvas.drawRoundRect(
            rowRectLeft,
            0f,
            measuredWidth - shortLineWidth,
            rowRectBottom,
            cornerRadius,
            cornerRadius,
            paint
        )
    }

    /**
     * This only delegates to the default measurement, so the size comes from the layout params and
     * the superclass rules, and onDraw works from the resulting width and height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
