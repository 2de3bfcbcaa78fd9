/*
 * Draws a horizontal playback bar with a rounded pill thumb that shows the current value and the
 * maximum as text, and lets the user drag the thumb. Progress is a fraction from 0 to 1, and
 * curValue is an integer derived from it and held within minValue..maxValue. setProgress, touch
 * handling and a main-looper handler that adds one each interval all update both, and each draw
 * rebuilds the track and thumb geometry from them. Listeners receive touch actions with progress,
 * and border codes (0 inside, 1 at min, 2 at max) when the value is set or a drag reaches an end.
 * Outside progress updates are ignored while dragging, and the auto-advance stops on its first
 * tick during a drag.
 */
package com.xx.reader.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import com.qq.reader.statistics.hook.view.HookView
import com.xx.reader.R
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.alphaFloatToInt
import com.ixlefen.baseutil.getColorFromRes
import com.ixlefen.baseutil.roundFloatToInt
import com.ixlefen.baseutil.toDimensionFloat
import com.ixlefen.baseutil.toDimensionInt
import kotlin.math.max
import kotlin.math.min

class TTSProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HookView(context, attrs, defStyleAttr) {

    /**
     * Shared by the track and the thumb; each draw step resets it before setting its own colour
     * and alpha.
     */
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Measured once from the widest sample text; its size sets the thumb's width and height and
     * how far the track is inset from each edge.
     */
    private val textBounds = Rect()
    /**
     * Position of the thumb along the track, as a fraction from 0 to 1.
     */
    private var progress = 0f
    var minValue = 0
        set(value) {
            field = value
            invalidate()
        }
    var maxValue = 0
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Any value is clamped into minValue..maxValue, and the cur-border listener is told 1 at or
     * below the minimum, 2 at or above the maximum and 0 otherwise. It fires on every assignment,
     * including repeated ones, and the setter does not redraw.
     */
    var curValue = 0
        set(value) {
            when {
                value <= minValue -> {
                    field = minValue
                    curAttachBorderListener?.invoke(1)
                }

                value >= maxValue -> {
                    field = maxValue
                    curAttachBorderListener?.invoke(2)
                }

                else -> {
                    field = value
                    curAttachBorderListener?.invoke(0)
                }
            }

        }
    /**
     * Last value seen during a drag; haptics and drag-border callbacks fire only when the value
     * moves off it.
     */
    private var lastValue = 0
    private var dragging = false

    private var trackStart = 0f
    private var trackEnd = 0f
    private var trackLength = 0f
    private var progressChangedListener: ((action: Int, progress: Float) -> Unit)? = null
    private var curAttachBorderListener: ((direction: Int) -> Unit)? = null
    private var dragAttachBorderListener: ((direction: Int) -> Unit)? = null

    /**
     * By default formats a count of seconds as minutes and seconds, so 125 gives 02:05; minutes
     * are not wrapped into hours.
     */
    var toStringListener: (value: Int) -> String = {
        val m = it / 60
        val s = it % 60
        "%02d:%02d".format(m, s)
    }
    fun setCurAttachBorderListener(listener: (direction: Int) -> Unit) {
        curAttachBorderListener = listener
    }

    fun setDragAttachBorderListener(listener: (direction: Int) -> Unit) {
        dragAttachBorderListener = listener
    }

    /**
     * 设置进度
     */
    fun setProgress(progress: Float) {
        // An outside update must not move the thumb away from the finger while the user is
        // dragging.
        if (dragging) return
        this@TTSProgressView.progress = min(max(progress, 0f), 1f)
        // Scales the unclamped argument by the range width; the setter above then clamps the
        // result and notifies the border listener.
        this@TTSProgressView.curValue = (progress * (maxValue - minValue)).roundFloatToInt()
        invalidate()
    }
    fun setProgressChangedListener(listener: (action: Int, progress: Float) -> Unit) {
        progressChangedListener = listener
    }

    public var mInterval: Long = 1000
    /**
     * Fixed message code, so stopAutoProgress removes only this view's tick messages.
     */
    private val messageWhat = 1231123541
    private val mHandler = object: Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Returning without rescheduling ends the tick chain, which only setProgressWithAuto
            // starts again.
            if(dragging)return
            // Past maxValue the setter holds the value at maxValue and reports 2 on every later
            // tick, while ticks keep being scheduled.
            curValue++
            progress = curValue.toFloat().div(maxValue.minus(minValue))
            invalidate()
            sendMessageDelayed(obtainMessage(messageWhat), mInterval)
        }
    }
    fun setProgressWithAuto(progress: Float) {
        // Removing pending ticks first keeps a single chain running however often this is called.
        stopAutoProgress()
        setProgress(progress)
        mHandler.sendMessageDelayed(mHandler.obtainMessage(messageWhat), mInterval)
    }

    fun stopAutoProgress() {
        mHandler.removeMessages(messageWhat)
    }

    private val thumbPaddingH = 10.toDimensionInt()
    private val thumbPaddingV = 8.toDimensionInt()
    private val trackHeight = 2.toDimensionInt()
    private val trackRadius = 4.toDimensionFloat()
    private val thumbRadius = 18.toDimensionFloat()
    private var thumbColor = R.color.neutral_nonadaptive_content_on_inverse.getColorFromRes(context)
    var textColor = Color.BLACK
        set(value) {
            field = value
            invalidate()
        }
    private val thumbRect = Rect()
    /**
     * Text metrics must exist before the first draw so the track inset and thumb size can be
     * computed; clickable must be true for touches to be accepted.
     */
    init {
        initTextMetrics()
        isClickable = true
    }

    /**
     * Geometry depends on the current size and progress, so it is rebuilt on every draw; the thumb
     * rect is set before the track because the track centres on it vertically.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        updateTrackBounds()
        updateThumbRect()
        drawTrack(canvas)
        drawThumbAndText(canvas)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // With touch disabled, events are refused and nothing is reported.
        if (!isClickable) return false
        val event = event ?: return super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dragging = true
                updateProgressFromTouch(event)
                progressChangedListener?.invoke(event.action, this.progress)
                invalidate()
                // Stops scrolling parents from taking over the gesture while the thumb is dragged.
                this.parent.requestDisallowInterceptTouchEvent(true)
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                if (dragging) {
                    updateProgressFromTouch(event)
                    progressChangedListener?.invoke(event.action, this.progress)
                    // Progress is reported on every move, but the border checks and the haptic tap
                    // run only when the rounded value changes, so once per unit step rather than
                    // once per pixel.
                    if(curValue != lastValue) {
                        lastValue = curValue
                        if(lastValue == maxValue) {
                            dragAttachBorderListener?.invoke(2)
                        } else if(lastValue == minValue) {
                            dragAttachBorderListener?.invoke(1)
                        }
                        if(needHapticFeedback) {
                            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                        }
                    }
                    invalidate()
                }
            }

            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    dragging = false
                    updateProgressFromTouch(event)
                    invalidate()
                }
                // Up is reported even when no drag was active.
                progressChangedListener?.invoke(event.action, this.progress)
                this.parent.requestDisallowInterceptTouchEvent(false)
            }

            MotionEvent.ACTION_CANCEL -> {
                // Ends the drag at the last tracked position, reported as an up.
                dragging = false
                invalidate()
                progressChangedListener?.invoke(MotionEvent.ACTION_UP, this.progress)
                this.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.onTouchEvent(event)
    }

    private fun updateProgressFromTouch(event: MotionEvent) {
        progress = progressFromX(event)
        curValue = (progress * (maxValue - minValue)).roundFloatToInt()
    }

    private fun progressFromX(event: MotionEvent): Float {
        // Clamping to the track keeps the result in 0..1; with trackStart 40 and length 220, a
        // touch at x 95 gives 0.25 and one at x 10 gives 0.
        val x = min(max(event.x, trackStart), trackEnd)
        return (x - trackStart) / trackLength
    }

    private fun updateTrackBounds() {
        // The inset is half the thumb width, so a thumb centred on either end stays inside the
        // view; width 300, text 60 and padding 20 give a track from 40 to 260.
        trackStart = (textBounds.width() + thumbPaddingH) / 2f
        trackEnd = width - (textBounds.width() + thumbPaddingH) / 2f
        trackLength = trackEnd - trackStart
    }

    private fun updateThumbRect() {
        // Rounds the thumb centre to a pixel; with the track above and progress 0.5 it is 150,
        // giving a thumb spanning 110 to 190.
        val thumbCenterX = (trackStart + (trackLength * progress) + .5f).toInt()
        val thumbL = thumbCenterX - textBounds.width() / 2 - thumbPaddingH / 2
        val thumbR = thumbCenterX  + textBounds.width() / 2 + thumbPaddingH / 2
        // Centres the thumb vertically in the view, with half the vertical padding above and half
        // below the text height.
        val thumbT = height / 2 - textBounds.height() / 2 - thumbPaddingV / 2
        val thumbB = thumbT + textBounds.height() + thumbPaddingV
        thumbRect.set(thumbL, thumbT, thumbR, thumbB)
    }

    private fun drawTrack(canvas: Canvas?) {
        trackPaint.reset()
        trackPaint.flags = Paint.ANTI_ALIAS_FLAG
        trackPaint.color = YWResUtil.getColor(context, R.color.neutral_nonadaptive_content_on_inverse)
        trackPaint.alpha = 0.9f.alphaFloatToInt()
        val trackT = (thumbRect.centerY().toFloat() - (trackHeight / 2f))
        val trackB = trackT + trackHeight
        // The filled part starts at 0, not at trackStart, so it also fills the inset behind the
        // thumb; the unfilled part runs on to the full width.
        val trackSplitX = (trackStart + (trackLength * progress))
        canvas?.drawRoundRect(0f, trackT, trackSplitX, trackB, trackRadius, trackRadius, trackPaint)
        trackPaint.alpha = 0.3f.alphaFloatToInt()
        canvas?.drawRoundRect(trackSplitX, trackT, width.toFloat(), trackB, trackRadius, trackRadius, trackPaint)
    }

    private fun drawThumbAndText(canvas: Canvas?) {
        trackPaint.reset()
        trackPaint.flags = Paint.ANTI_ALIAS_FLAG
        trackPaint.color = thumbColor
        canvas?.drawRoundRect(RectF(thumbRect), thumbRadius, thumbRadius, trackPaint)
        textPaint.reset()
        textPaint.flags = Paint.ANTI_ALIAS_FLAG
        textPaint.textSize = 10.toDimensionFloat()
        textPaint.color = textColor
        if(!isClickable) {
            textPaint.alpha = 0.4f.alphaFloatToInt()
        }
        // Subtracting the bounds' centre aligns the sample text's box with the thumb centre. The
        // bounds lie above the baseline, so their centre y is negative and the baseline moves
        // below the centre, which centres the glyphs vertically.
        val textX = thumbRect.centerX() - textBounds.centerX()
        val textY = thumbRect.centerY() - textBounds.centerY()
        canvas?.drawText(toStringListener(curValue), textX.toFloat(), textY.toFloat(), textPaint)
        // The current value starts at the left edge of the measured box, while the slash and
        // maximum start with the slash centred on the thumb; the two halves line up only when the
        // value text is as wide as "00:00".
        val textX2 = thumbRect.centerX() - (textPaint.measureText("/").div(2))
        canvas?.drawText("/${toStringListener(maxValue)}",  textX2, textY.toFloat(), textPaint)
    }

    /**
     * Uses the same text size as drawing, so the measured box matches the drawn text.
     */
    private fun initTextMetrics() {
        textPaint.textSize = 10.toDimensionFloat()
        textPaint.getTextBounds("00:00/00:00", 0, "00:00/00:00".length, textBounds)
    }

    fun setTouchEnabled(enabled: Boolean) {
        isClickable = enabled
        invalidate()
    }

    fun getProgress() = this.progress

    /**
     * Predicts the fraction after moving the value by step, without changing any state; curValue
     * 30, step 10 and range 0..120 give 40/120, about 0.33, clamped to 0..1.
     */
    fun getProgressAfterStep(step: Int): Float {
        val newValue = curValue + step
        val maxValueWithMinValue = maxValue - minValue
        val progress = newValue.toFloat() / maxValueWithMinValue
        return min(max(progress, 0f), 1f)
    }

    /**
     * Checked only during drags, when the rounded value changes.
     */
    var needHapticFeedback: Boolean = false

    companion object
}
