/*
 * Draws a two-state switch: a rounded track in one color when checked and another when not, with a
 * circular thumb at its left or right end. Colors and thumb sizes start from UIParams defaults and
 * are overridden from XML attributes during construction. The chainable setters change them later,
 * and the new values apply on the next draw. onDraw paints the track and then the thumb with one
 * shared Paint, so each step resets style, color and alpha first. Setting isChecked or calling
 * toggle redraws the view.
 */
package com.xx.reader.read.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import com.qq.reader.statistics.hook.view.HookView
import com.xx.reader.read.R
import com.ixlefen.baseutil.toDimensionInt

class SwitchButtonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HookView(context, attrs, defStyleAttr) {

    private class UIParams {
        var bgColor = Color.parseColor("#111111")
        var bgAlpha = 0.08f

        var selectedBgColor = Color.parseColor("#A1A2FF")
        var checkedAlpha = 1.0f

        var thumbColor = Color.parseColor("#FFFFFF")
        var thumbAlpha = 1.0f
        var thumbWidth = 6f
        var thumbPadding = 2f
    }

    /**
     * This is only ever 0 or 1. It is rewritten from checked on every draw and moves the thumb
     * from the left end to the right end.
     */
    private var thumbProgress = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val params = UIParams()

    private var checked = false
    var isChecked: Boolean
        set(value) {
            checked = value
            invalidate()
        }
        get() = checked

    init {
        loadAttributes(attrs)
    }

    private fun drawBackground(canvas: Canvas?) {
        paint.style = Paint.Style.FILL
        if (checked) {
            paint.color = params.selectedBgColor
            // Alpha is set after the color because setting the color also replaces the paint's
            // alpha; for example, 0.08 becomes 20.
            paint.alpha = (params.checkedAlpha * 255).toInt()
        } else {
            paint.color = params.bgColor
            paint.alpha = (params.bgAlpha * 255).toInt()
        }

        val cornerRadius = getCornerRadius()
        // The track spans the full width but only getTrackHeight() down from the top edge,
        // whatever the view's own height is.
        val bgRect = RectF(0f, 0f, width.toFloat(), getTrackHeight())
        canvas?.drawRoundRect(bgRect, cornerRadius, cornerRadius, paint)
    }

    private fun drawThumb(canvas: Canvas?) {
        paint.style = Paint.Style.FILL
        paint.color = params.thumbColor
        paint.alpha = (params.thumbAlpha * 255).toInt()

        thumbProgress = (if (checked) 1f else 0f)

        // thumbWidth serves as the circle's radius. With the defaults of 6 and 2 (so the corner
        // radius is 8) and a width of 50, the center is 8 when unchecked and 8 + (50 - 16) = 42
        // when checked, so the thumb stays concentric with each rounded end.
        val thumbCenterX = params.thumbPadding + params.thumbWidth +
                (width - getCornerRadius() * 2) * thumbProgress
        val thumbCenterY = getTrackHeight() / 2
        canvas?.drawCircle(thumbCenterX, thumbCenterY, params.thumbWidth, paint)
    }

    private fun getTrackHeight(): Float {
        return (params.thumbWidth + params.thumbPadding) * 2
    }

    private fun loadAttributes(attrs: AttributeSet?) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.SwitchButtonView)
        params.apply {
            bgColor = attributes.getColor(R.styleable.SwitchButtonView_bg_color, bgColor)
            selectedBgColor = attributes.getColor(
                R.styleable.SwitchButtonView_selected_bg_color, selectedBgColor
            )
            thumbColor = attributes.getColor(R.styleable.SwitchButtonView_thumb_color, thumbColor)
            // Thumb sizes are read as plain integers and passed through toDimensionInt, and the
            // defaults go through the same conversion.
            thumbWidth = attributes.getInt(
                R.styleable.SwitchButtonView_thumb_width, thumbWidth.toInt()
            ).toDimensionInt().toFloat()
            thumbPadding = attributes.getInt(
                R.styleable.SwitchButtonView_thumb_padding, thumbPadding.toInt()
            ).toDimensionInt().toFloat()
        }
        // The array is recycled only after every attribute has been read, since it cannot be used
        // afterwards.
        attributes.recycle()
    }

    /**
     * The corner radius equals half the track height, so each end of the track is a full
     * semicircle.
     */
    private fun getCornerRadius(): Float {
        return params.thumbWidth + params.thumbPadding
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawBackground(canvas)
        drawThumb(canvas)
    }

    fun toggle() {
        isChecked = !checked
        invalidate()
    }

    fun setBgAlpha(alpha: Float): SwitchButtonView {
        params.bgAlpha = alpha
        return this
    }

    fun setBgColor(color: Int): SwitchButtonView {
        params.bgColor = color
        return this
    }

    fun setSelectedBgColor(color: Int): SwitchButtonView {
        params.selectedBgColor = color
        return this
    }

    fun setThumbColor(color: Int): SwitchButtonView {
        params.thumbColor = color
        return this
    }

}
