/*
 * Draws a rounded horizontal seek bar with a progress fill, an optional start-point dot, a layered
 * circular thumb and optional thumb text, and turns touches into progress values from 0 to 1 that
 * go to a single listener. The geometry is worked out again from the view size and the shared
 * inset on every draw. onDraw paints the layers in a fixed order, so later layers cover earlier
 * ones. Two flags live across a gesture: dragging decides whether the thumb follows the finger,
 * and onThumb decides whether lifting on the start point snaps progress back to it. Each change is
 * reported with a numeric source code for its cause, and a 300 ms timer can report the current
 * value once more.
 */
package com.xx.reader.read.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.CountDownTimer
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import com.qq.reader.statistics.hook.view.HookView
import com.xx.reader.read.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt

/**
 * 带起始点的进度条：绘制背景、从左端到当前进度的进度条、起始点以及当前进度的滑块。
 *
 * 按下时点中起始点，并在起始点上抬起，进度回到起始点。
 */
open class SeekBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HookView(context, attrs, defStyleAttr) {

    //绘制所用的颜色、透明度、尺寸等参数
    private class UIParams {
        /**
         * This alpha and the other alphas below that default to 0 keep the start point, stroke,
         * overlay and shadow invisible unless the layout attributes set them.
         */
        var startPointAlpha: Float = 0.0f
        var strokeAlpha: Float = 0.0f
        var strokeWidth: Float = 0.0f
        var overlayAlpha: Float = 0.0f
        var shadowAlpha: Float = 0.0f
        var showThumbText: Boolean = false
        /**
         * Value 1 hides the start point and also makes hitThumb return false, so the point cannot
         * be tapped; any other value shows it.
         */
        var startPointMode = 0
        var bgColor = Color.parseColor("#111111")
        var bgAlpha = 0.04f
        var fgColor = Color.parseColor("#111111")
        var fgAlpha = 0.08f
        var startPointColor = Color.parseColor("#000000")
        var thumbColor = Color.parseColor("#FFFFFF")
        /**
         * No attribute or setter here changes thumbAlpha, so the thumb fill is drawn fully opaque.
         */
        var thumbAlpha = 1f
        var strokeColor = Color.parseColor("#000000")
        var overlayColor = Color.parseColor("#FAFCFC")
        var shadowColor = Color.parseColor("#000000")
        /**
         * Gap between the view edges and the track on every side; each geometry getter below is
         * derived from it.
         */
        var inset = 8.toDimensionInt()
    }

    @SeekBarViewStyle
    fun changeBgColor(color: Int, alpha: Float = 0.04f): SeekBarView {
        // A color of 0 means "keep the current value", so this call cannot set a fully transparent
        // color, and the alpha is then ignored as well. The method returns this so calls can be
        // chained, and the change shows at the next redraw.
        if (color != 0) {
            params.bgColor = color
            params.bgAlpha = alpha
        }
        return this
    }

    @SeekBarViewStyle
    fun changeFgColor(color: Int, alpha: Float = 0.08f): SeekBarView {
        // Same zero rule as changeBgColor, applied to the progress fill.
        if (color != 0) {
            params.fgColor = color
            params.fgAlpha = alpha
        }
        return this
    }

    @SeekBarViewStyle
    fun changeThumbColor(color: Int): SeekBarView {
        if (color != 0) {
            params.thumbColor = color
        }
        return this
    }

    @SeekBarViewStyle
    fun changeStrokeColor(color: Int): SeekBarView {
        if (color != 0) {
            params.strokeColor = color
        }
        return this
    }

    /**
     * Read by drawStartPoint and hitThumb on every draw and touch.
     */
    fun setStartPointMode(mode: Int) {
        this.params.startPointMode = mode
    }

    private val params = UIParams()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private var thumbTypeface: Typeface? = null
    private var thumbText = ""
    /**
     * OUTER blur paints only outside the circle, so the shadow forms a glow around the thumb
     * without blurring the thumb itself.
     */
    private val shadowFilter = BlurMaskFilter(22f, BlurMaskFilter.Blur.OUTER)
    /**
     * Only onFinish matters: 300 ms after startHoldTimer it reports the current progress with
     * source 7, unless ACTION_UP or ACTION_CANCEL cancels it first. The interval is longer than
     * the whole count, so onTick never fires.
     */
    private var holdTimer: CountDownTimer = object : CountDownTimer(300, 1000) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            seekBarListener?.onProgressChanged(curProgress, 7)
        }
    }

    /**
     * Each attribute falls back to the current UIParams value, so attributes that are absent keep
     * the defaults. The array is recycled only after every value has been read.
     */
    private fun readAttributes(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SeekBarView)
        params.bgColor =
            array.getColor(R.styleable.SeekBarView_sbv_bg_color, params.bgColor)
        params.bgAlpha =
            array.getFloat(R.styleable.SeekBarView_sbv_bg_alpha, params.bgAlpha)
        params.fgColor =
            array.getColor(R.styleable.SeekBarView_sbv_fg_color, params.fgColor)
        params.fgAlpha =
            array.getFloat(R.styleable.SeekBarView_sbv_fg_alpha, params.fgAlpha)
        params.startPointColor =
            array.getColor(R.styleable.SeekBarView_sbv_start_point_color, params.startPointColor)
        params.startPointAlpha =
            array.getFloat(R.styleable.SeekBarView_sbv_start_point_alpha, params.startPointAlpha)
        params.strokeColor =
            array.getColor(R.styleable.SeekBarView_sbv_thumb_stroke_color, params.strokeColor)
        params.strokeAlpha =
            array.getFloat(R.styleable.SeekBarView_sbv_thumb_stroke_alpha, params.strokeAlpha)
        // Read as a plain number; drawThumb passes it through YWCommonUtil.dpToPx before stroking.
        params.strokeWidth =
            array.getFloat(R.styleable.SeekBarView_sbv_thumb_stroke_width, params.strokeWidth)
        params.overlayColor =
            array.getColor(R.styleable.SeekBarView_sbv_thumb_overlay_color, params.overlayColor)
        params.overlayAlpha =
            array.getFloat(R.styleable.SeekBarView_sbv_thumb_overlay_alpha, params.overlayAlpha)
        params.shadowColor =
            array.getColor(R.styleable.SeekBarView_sbv_thumb_shadow_color, params.shadowColor)
        params.shadowAlpha =
            array.getFloat(R.styleable.SeekBarView_sbv_thumb_shadow_alpha, params.shadowAlpha)
        params.showThumbText =
            array.getBoolean(R.styleable.SeekBarView_sbv_show_thumb_text, params.showThumbText)
        array.recycle()
    }

    /**
     * Example with width 300, height 40 and inset 8: trackHeight is 24, radius 12 and trackLength
     * 300 - 24 - 16 = 260. Thumb centers then run from x 20 at progress 0 to x 280 at progress 1,
     * which stays inside the track spanning x 8 to 292.
     */
    private val radius: Float
        get() = trackHeight / 2f
    private val trackLength: Float
        get() = width - trackHeight - params.inset * 2f
    private val trackBottom: Float
        get() = (height - params.inset).toFloat()
    private val trackRight: Float
        get() = (width - params.inset).toFloat()
    private val trackHeight: Float
        get() = (height - params.inset * 2).toFloat()
    private val insetLeft: Float
        get() = params.inset.toFloat()
    private val insetTop: Float
        get() = params.inset.toFloat()

    //当前进度
    private var curProgress = 0.0

    //起始进度
    private var startProgress = 0.0

    private var seekBarListener: OnSeekBarChangeListener? = null

    private var dragging = false

    private var onThumb = false

    /**
     * Runs after params and holdTimer already exist, because Kotlin runs property initializers and
     * init blocks in declaration order. startProgress is still 0.0 here, so progress starts at 0.
     */
    init {
        readAttributes(attrs)
        curProgress = startProgress
    }

    /**
     * Values within 1e-10 of either end snap to exactly 0 or 1, and anything below 0 or above 1
     * goes to the nearer end. NaN fails both tests and is returned unchanged.
     */
    private fun clampProgress(progress: Double): Double {
        return when {
            progress < 0.0000000001 -> 0.0
            progress > 0.9999999999 -> 1.0
            else -> progress
        }
    }

    //绘制该进度条的背景色
    private fun drawBackground(canvas: Canvas) {
        paint.style = Paint.Style.FILL    //只有填充
        paint.color = params.bgColor
        // Alpha is set after color because setting a Paint color also replaces its alpha; every
        // draw step below keeps this order.
        paint.alpha = (params.bgAlpha * 255).toInt()

        val rectF = RectF(
            insetLeft, insetTop, trackRight, trackBottom
        )

        val roundValue = radius
        // A corner radius of half the track height turns both ends into half circles.
        canvas.drawRoundRect(rectF, roundValue, roundValue, paint)
    }

    //绘制从左端到当前进度的进度条
    private fun drawProgress(canvas: Canvas) {
        // A clamped progress of 0 draws no fill, so only the background shows.
        if (curProgress < 0.0000000001) {
            return
        }
        paint.style = Paint.Style.FILL
        paint.color = params.fgColor
        paint.alpha = (params.fgAlpha * 255).toInt()

        val r = radius
        val rectF = RectF(insetLeft, insetTop, insetLeft + r * 2, trackBottom)
        // Sweeping 180 degrees from 90 covers the left half of a circle with the track's diameter,
        // which forms the rounded left cap.
        canvas.drawArc(rectF, 90f, 180f, false, paint)
        // The rectangle runs from the cap's center to the thumb center. In the example, progress
        // 0.5 ends it at 260 * 0.5 + 12 + 8 = 150, hidden under the thumb.
        val rect = RectF(
            insetLeft + r, insetTop, trackLength * curProgress.toFloat() + r + insetLeft, trackBottom
        )
        canvas.drawRect(rect, paint)
    }

    //绘制进度条起始点
    private fun drawStartPoint(canvas: Canvas) {
        if (params.startPointMode == 1) {
            return
        }
        paint.style = Paint.Style.FILL
        paint.color = params.startPointColor
        paint.alpha = (params.startPointAlpha * 255).toInt()
        // Uses the same x formula as the thumb, so at equal progress the dot sits under the thumb.
        canvas.drawCircle(
            trackLength * startProgress.toFloat() + radius + insetLeft, height / 2f, radius, paint
        )
    }

    private fun drawThumb(canvas: Canvas) {
        // 绘制进度指示器
        paint.style = Paint.Style.FILL
        val circleY = height / 2f
        val circleX = trackLength * curProgress.toFloat() + radius + insetLeft
        val strokeWidth = YWCommonUtil.dpToPx(params.strokeWidth)

        // 绘制阴影
        paint.maskFilter = shadowFilter
        paint.color = params.shadowColor
        paint.alpha = (params.shadowAlpha * 255).toInt()
        // A stroke is centered on the circle's edge, so shrinking the radius by half the stroke
        // width keeps the outer edge at radius. All four layers share this circle.
        canvas.drawCircle(
            circleX, circleY, radius - strokeWidth / 2, paint
        )
        // The paint is shared by every draw step, so the blur has to be cleared here or the thumb
        // fill and later shapes would blur too.
        paint.maskFilter = null

        // 绘制滑块本身
        paint.color = params.thumbColor
        paint.alpha = (params.thumbAlpha * 255).toInt()
        canvas.drawCircle(
            circleX, circleY, radius - strokeWidth / 2, paint
        )

        // 绘制浮层
        paint.color = params.overlayColor
        paint.alpha = (params.overlayAlpha * 255).toInt()
        canvas.drawCircle(
            circleX, circleY, radius - strokeWidth / 2, paint
        )

        // 绘制描边
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth.toFloat()
        paint.color = params.strokeColor
        paint.alpha = (params.strokeAlpha * 255).toInt()
        canvas.drawCircle(
            circleX, circleY, radius - strokeWidth / 2, paint
        )
        // The draw steps set style and color themselves but not width, so the shared paint's width
        // is put back to 0 here.
        paint.strokeWidth = 0f
    }

    private fun drawThumbText(canvas: Canvas) {
        // 绘制文字
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = 12.toDimensionInt().toFloat()
        textPaint.color = YWResUtil.getColor(context, R.color.neutral_content)
        textPaint.typeface = thumbTypeface
        // This baseline puts the text's vertical middle on the view center. With ascent -12 and
        // descent 4, the baseline lands 4 px below the center.
        val y = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2
        val x = trackLength * curProgress.toFloat() + radius + insetLeft
        canvas.drawText(
            thumbText, x, y, textPaint
        )
    }

    private fun progressFromTouch(event: MotionEvent): Double {
        // Inverts the thumb x formula. In the example, a touch at x 150 gives (150 - 12 - 8) / 260
        // = 0.5, and touches left of x 20 or right of x 280 clamp to 0 or 1.
        return clampProgress((event.x - radius - insetLeft).toDouble() / trackLength)
    }

    /**
     * True only when the touch lands on the start point; a touch near the current thumb counts as
     * a miss.
     */
    private fun hitThumb(event: MotionEvent): Boolean {
        if (params.startPointMode == 1) {
            return false
        }
        // 触摸点落在当前滑块范围内则不算；落在起始点范围内且Y在视图高度之内，才认为点中了起始点
        val padding = (radius + insetLeft).toDouble()
        val curPointX = trackLength * curProgress + padding
        val startPointX = trackLength * startProgress + padding
        val touchX = event.x.toDouble()

        // The current-thumb window is checked first. With padding 20 and start 0.2, the start
        // window is x 52 to 92; with current 0.25, the thumb window is 65 to 105. A touch at 70
        // then returns false, and a touch at 60 returns true when its y is inside the view.
        if (touchX > curPointX - padding && touchX < curPointX + padding) {
            return false
        }
        if (touchX > startPointX - padding && touchX < startPointX + padding) {
            return event.y > 0 && event.y < height
        }
        return false
    }

    /**
     * Order matters: background, fill, start dot, thumb and then text, each painted over the
     * layers before it.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBackground(canvas)
        drawProgress(canvas)
        drawStartPoint(canvas)
        drawThumb(canvas)
        if (params.showThumbText) {
            drawThumbText(canvas)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // super runs first so the base class sees every event. Its result is returned for every
        // action except ACTION_DOWN.
        val res = super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                //按下时点中起始点则进入拖动状态，否则进度直接跳到触摸位置
                dragging = hitThumb(event)
                onThumb = dragging
                if (onThumb) {
                    seekBarListener?.onProgressChanged(
                        curProgress, 2
                    )
                } else {
                    curProgress = progressFromTouch(event)
                    seekBarListener?.onProgressChanged(
                        curProgress, 4
                    )
                }
                invalidate()
                // Returning true on down keeps the move and up events of this gesture coming to
                // this view.
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // In drag mode progress does not follow the finger; only whether the finger is
                // still on the start point is tracked.
                if (dragging) {
                    // Once the finger leaves the start point, onThumb stays false for the rest of
                    // the gesture, so moving back onto the point no longer snaps progress to it.
                    if (onThumb) {
                        onThumb = hitThumb(event)
                    }
                } else {
                    curProgress = progressFromTouch(event)
                    seekBarListener?.onProgressChanged(
                        curProgress, 5
                    )
                    invalidate()
                }
            }

            MotionEvent.ACTION_UP -> {
                // Lifting stops a pending hold report so that it cannot fire after the final
                // value.
                holdTimer.cancel()
                var source = 3
                if (dragging) {
                    if (onThumb) {
                        if (hitThumb(event)) {
                            curProgress = startProgress
                        }
                    }
                    // The flags are not cleared on up; the next ACTION_DOWN overwrites them.
                    source = 3
                } else {
                    // A tap or slide ends at the lift position and is reported with source 6.
                    curProgress = progressFromTouch(event)
                    source = 6
                }
                invalidate()
                seekBarListener?.onProgressChanged(
                    curProgress, source
                )
            }

            else -> {
                // Other actions, including cancel, end the gesture by clearing both flags; only
                // cancel stops the timer.
                if (event.action == MotionEvent.ACTION_CANCEL) {
                    holdTimer.cancel()
                }
                dragging = false
                onThumb = false
            }
        }
        return res
    }

    interface OnSeekBarChangeListener {
        /**
         * 进度更新回调
         * @param progress 0f-1f的进度
         */
        fun onProgressChanged(progress: Double, @ChangeSource source: Int)
    }

    /**
     * 设置进度，并回调
     */
    fun setCurProgress(progress: Double) {
        // Reports with source 1 even when the value has not changed.
        curProgress = clampProgress(progress)
        invalidate()
        this.seekBarListener?.onProgressChanged(
            curProgress, 1
        )
    }

    /**
     * 设置进度，不回调
     */
    fun setCurProgressWithoutCallBack(progress: Double) {
        curProgress = clampProgress(progress)
        invalidate()
    }

    fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener) {
        this.seekBarListener = listener
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class SeekBarViewStyle {
        companion object
    }

    /**
     * Also moves the current progress to the new start, without calling the listener.
     */
    fun setStartProgress(progress: Double) {
        startProgress = clampProgress(progress)
        curProgress = startProgress
        invalidate()
    }

    fun startHoldTimer() {
        // Cancelling first makes each call restart the 300 ms count from now.
        holdTimer.cancel()
        holdTimer.start()
    }

    /**
     * Only stored here; it is drawn at the next redraw and only when showThumbText is set.
     */
    fun setThumbText(text: String) {
        thumbText = text
    }

    fun setThumbTypeface(typeface: Typeface?) {
        thumbTypeface = typeface
    }

    fun getCurProgress(): Double = curProgress

    /** A drag crossed one step of the bar (a new entry of a stepped list): a short haptic tick. */
    fun onStepChanged() {
        performHapticFeedback(android.view.HapticFeedbackConstants.CLOCK_TICK)
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class ChangeSource {
        companion object
    }

    companion object
}
