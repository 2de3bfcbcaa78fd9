/*
 * Keeps a float progress that updateProgress snaps to whole values, and draws it as a filled
 * track, a thumb with an optional shadow and a text label per whole value. Touches turn an x
 * position into a value through valueOf, and drawing turns values back into x through xOf; both
 * use the same track span, inset by the thumb radius. Each progress change from setProgress or a
 * touch goes through updateProgress, which snaps, stores, redraws and informs the listener. The
 * color setters only change a paint and redraw.
 */
package com.ixlefen.component.indicatorseekbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.MaskFilter
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * A seek bar over whole steps from [min] to [max]: a rounded track, the part up to the progress, a
 * tick text under each step and a round thumb. Drags snap to whole steps and are reported to the
 * [OnSeekChangeListener] (fromUser true); [setProgress] reports with fromUser false.
 */
class IndicatorSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = context.resources.displayMetrics.density
    /**
     * Sizes are dp values scaled by the screen density: at density 2 the track is 48 px high and
     * the thumb radius is 20 px.
     */
    private val trackHeight = 24 * density
    private val thumbRadius = 10 * density
    private val tickTextSize = 12 * density

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val thumbShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.TRANSPARENT }
    private val tickTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textSize = tickTextSize
        textAlign = Paint.Align.CENTER
    }

    private var listener: OnSeekChangeListener? = null
    private var progressValue = 0f

    /** The tip over the thumb; this bar shows none of its own. */
    val indicator = Indicator(null)

    var min: Float = 0f
        set(value) {
            field = value
            // Keeps progress inside the new range. When min passes max, the upper bound becomes
            // min too, so progress equals min.
            progressValue = progressValue.coerceIn(value, maxOf(value, max))
            invalidate()
        }

    var max: Float = 100f
        set(value) {
            field = value
            // Lowers progress to the new max. If the new max is below min, the lower bound drops
            // to it as well: min 5 with max set to 3 puts progress at 3.
            progressValue = progressValue.coerceIn(minOf(min, value), value)
            invalidate()
        }

    val progress: Int
        get() = progressValue.roundToInt()

    init {
        // Draws in software so that a MaskFilter set on the shadow paint through thumbShadowColor
        // is applied.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setOnSeekChangeListener(listener: OnSeekChangeListener?) {
        this.listener = listener
    }

    fun setProgress(progress: Float) {
        updateProgress(progress, false)
    }

    fun thumbShadowColor(color: Int, maskFilter: MaskFilter?) {
        thumbShadowPaint.color = color
        thumbShadowPaint.maskFilter = maskFilter
        invalidate()
    }

    fun thumbColor(color: Int) {
        thumbPaint.color = color
        invalidate()
    }

    fun tickTextsColor(color: Int) {
        tickTextPaint.color = color
        invalidate()
    }

    fun trackBackgroundColor(color: Int) {
        trackPaint.color = color
        invalidate()
    }

    fun trackProgressColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    private fun updateProgress(value: Float, fromUser: Boolean) {
        // Clamps, then rounds to a whole value: with min 0 and max 10, 3.6 becomes 4 and 12
        // becomes 10. maxOf(min, max) keeps the upper bound from falling below the lower one,
        // which coerceIn rejects.
        val snapped = value.coerceIn(min, maxOf(min, max)).roundToInt().toFloat()
        // A drag that stays on the same step reports nothing, while setProgress reports every
        // call, even one with an unchanged value.
        if (snapped == progressValue && fromUser) {
            return
        }
        progressValue = snapped
        invalidate()
        listener?.onSeeking(SeekParams(this).also {
            it.progress = progress
            it.progressFloat = progressValue
            it.fromUser = fromUser
        })
    }

    private fun trackLeft() = paddingLeft + thumbRadius

    private fun trackRight() = width - paddingRight - thumbRadius

    private fun xOf(value: Float): Float {
        val range = max - min
        // A range of zero or less puts every value at the left end. Example: min 0, max 10 and a
        // track from 100 to 300 map value 5 to x 200.
        val fraction = if (range <= 0f) 0f else (value - min) / range
        return trackLeft() + fraction * (trackRight() - trackLeft())
    }

    private fun valueOf(x: Float): Float {
        val width = trackRight() - trackLeft()
        // Inverse of xOf, clamped to the track. With the same numbers, x 250 gives 7.5, which
        // updateProgress rounds to 8, and x 50 gives min.
        val fraction = if (width <= 0f) 0f else ((x - trackLeft()) / width).coerceIn(0f, 1f)
        return min + fraction * (max - min)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height holds the track plus two tick text sizes for the labels below it. Width takes
        // what the parent offers, or the suggested minimum when unspecified.
        val height = (trackHeight + tickTextSize * 2 + paddingTop + paddingBottom).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = paddingTop + trackHeight / 2
        val radius = trackHeight / 2
        // The background track reaches out by the thumb radius on both sides, so it spans from
        // padding to padding.
        canvas.drawRoundRect(trackLeft() - thumbRadius, centerY - radius, trackRight() + thumbRadius,
            centerY + radius, radius, radius, trackPaint)
        val thumbX = xOf(progressValue)
        canvas.drawRoundRect(trackLeft() - thumbRadius, centerY - radius, thumbX + thumbRadius,
            centerY + radius, radius, radius, progressPaint)
        // The shadow circle is drawn first, with the same centre and radius, so only what its mask
        // filter spreads beyond the thumb shows.
        canvas.drawCircle(thumbX, centerY, thumbRadius, thumbShadowPaint)
        canvas.drawCircle(thumbX, centerY, thumbRadius, thumbPaint)
        val textY = centerY + radius + tickTextSize * 1.5f
        // Draws one label per whole value from rounded min to rounded max; if max rounds below
        // min, no labels are drawn.
        var step = min.roundToInt()
        while (step <= max.roundToInt()) {
            canvas.drawText(step.toString(), xOf(step.toFloat()), textY, tickTextPaint)
            step++
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled bar returns false, so it does not consume the touch.
        if (!isEnabled) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a scrolling parent from taking over a drag that started here.
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this)
                updateProgress(valueOf(event.x), true)
            }
            MotionEvent.ACTION_MOVE -> updateProgress(valueOf(event.x), true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // UP and CANCEL both commit the last position before onStopTrackingTouch; only UP
                // counts as a click.
                updateProgress(valueOf(event.x), true)
                listener?.onStopTrackingTouch(this)
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    performClick()
                }
            }
        }
        // Returning true for every action, DOWN included, keeps the following MOVE and UP events
        // coming to this view.
        return true
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }
}
