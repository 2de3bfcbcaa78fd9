/*
 * A horizontal seekbar view that paints a rounded track, a row of text labels separated by small
 * tick marks, and a round thumb showing the value of the nearest data entry. Touches turn the x
 * position into a fraction from 0 to 1, optionally snapped to an entry, and the entry index is
 * always rint(progress * (dataList.size - 1)). The listener is told when that entry or the touch
 * action changes. setData supplies the labels and values, and touch handling indexes dataList, so
 * it needs at least one entry.
 */
package com.xx.reader.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import com.qq.reader.common.utils.Utility
import com.qq.reader.statistics.hook.view.HookView
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import kotlin.math.max
import kotlin.math.min

class SplitSeekbarView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    HookView(context, attrs, defStyleAttr) {
    /**
     * Fraction of the track length from 0 to 1 where the thumb centre sits; drawThumb and the
     * index rounding both read it.
     */
    private var progress = 0f
    /**
     * Last entry sent to the listener; together with lastAction it keeps repeat callbacks from
     * firing on every move event.
     */
    private var selectedItem: T? = null
    private var lastAction = 0

    private var changedListener: OnSeekBarChangedListener<T>? = null
    fun getSeekbarChangedListener(): OnSeekBarChangedListener<T>? {
        return changedListener
    }

    fun setSeekbarChangedListener(listener: OnSeekBarChangedListener<T>?) {
        changedListener = listener
    }

    interface OnSeekBarChangedListener<T> {
        /**
         * 回调函数，进度发生变化时调用
         *
         * @param p      当前progress百分比
         * @param value  当前整数档，每个档的含义由setData时提供
         * @param action 行为
         */
        fun onChanged(p: Float, value: T, action: Int)
    }

    private var thumbTextDrawer: IOnThumbTextDraw<T> = object : IOnThumbTextDraw<T> {
        override fun format(value: T): String {
            return value.toString()
        }
    }

    fun getThumbTextDrawListener(): IOnThumbTextDraw<T> {
        return thumbTextDrawer
    }

    fun setThumbTextDrawListener(tDraw: IOnThumbTextDraw<T>) {
        thumbTextDrawer = tDraw
    }

    interface IOnThumbTextDraw<T> {
        fun format(value: T): String
    }

    /**
     * Style values start from resource defaults and are overwritten by any attributes read in
     * init.
     */
    private val params = UIParams(context)
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Clamps the raw fraction like getRawProgress, then rounds to the nearest entry. For example,
     * with 5 entries a raw 0.6 gives 0.6*4 = 2.4, which rounds to 2, so the result is 2/4 = 0.5.
     * Math.rint rounds halves to even, so 2.5 becomes 2.
     */
    private fun getSnappedProgress(event: MotionEvent): Float {
        val progress = max(
            min((event.x - getThumbRadius() - params.thumbRadius) / getTrackLength(), 1f),
            0f
        )
        val index = Math.rint((progress * (dataList.size - 1)).toDouble()).toInt()
        return index / (dataList.size - 1).toFloat()
    }

    private fun getRawProgress(event: MotionEvent): Float {
        // The touch x is measured from the left end of the track, thumbRadius gap plus thumb
        // radius in, and clamped to [0,1]. With height 40, gap 8 and width 300, the thumb radius
        // is 12 and the track is 260, so x = 150 gives (150-20)/260 = 0.5.
        return max(min((event.x - getThumbRadius() - params.thumbRadius) / getTrackLength(), 1f), 0f)
    }

    private val showList = mutableListOf<String>()
    private val dataList = mutableListOf<T>()

    init {
        // Values are read by attribute index. Color index 2 and alpha index 1 feed both the track
        // and the label text.
        @Suppress("RestrictedApi") val arr = context.obtainStyledAttributes(attrs, R.styleable.SplitSeekbarView)
        params.apply {
            trackColor = arr.getColor(2, trackColor)
            trackAlpha = arr.getFloat(1, trackAlpha)
        }
        params.apply {
            textColor = arr.getColor(2, textColor)
            textAlpha = arr.getFloat(1, textAlpha)
            thumbRadius = arr.getDimension(7, thumbRadius)
        }
        params.apply {
            thumbStrokeColor = arr.getColor(9, thumbStrokeColor)
            thumbStrokeAlpha = arr.getFloat(8, thumbStrokeAlpha)
            thumbStrokeWidth = arr.getDimension(10, thumbStrokeWidth)
            thumbColor = arr.getColor(6, thumbColor)
            thumbTextColor = arr.getColor(12, thumbTextColor)
            thumbTextAlpha = arr.getFloat(11, thumbTextAlpha)

            isSnap = arr.getBoolean(0, isSnap)
            zeroString = arr.getString(13) ?: zeroString
            segmentCount = arr.getInt(5, segmentCount)
        }
        // The TypedArray must be recycled after the last read; no attribute may be read from it
        // afterwards.
        arr.recycle()
        isClickable = true
    }

    /**
     * 设置档，此处传入的list会由组件内部拷贝持有，不会引起外部集合的改变
     *
     * @param showList 一个关于档描述的集合
     * @param dataList 每一个档对应的真实值，一般为往下回调使用
     */
    fun setData(showList: List<String>, dataList: List<T>) {
        // The lists are copied, so later changes to the caller's lists do not reach the view. No
        // size match between labels and values is enforced: labels are spaced by showList.size and
        // values by dataList.size.
        this.showList.clear()
        this.showList.addAll(showList)
        this.dataList.clear()
        this.dataList.addAll(dataList)
        invalidate()
    }

    private fun drawTrack(canvas: Canvas?) {
        trackPaint.reset()
        trackPaint.isAntiAlias = true

        trackPaint.style = Paint.Style.FILL
        trackPaint.color = params.trackColor
        // Alpha is a 0–1 fraction scaled to the Paint's 0–255 range.
        trackPaint.alpha = (params.trackAlpha * 255.toInt()).toInt()

        val rf = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // Half the height as corner radius gives the track fully round ends.
        val radius = height / 2f
        canvas?.drawRoundRect(rf, radius, radius, trackPaint)
    }

    private fun getTrackLength(): Float {
        // Width left for the thumb centre to travel. At both ends the centre stays thumbRadius +
        // getThumbRadius() (half the height) from the edge.
        return (width - 2 * (params.thumbRadius + getThumbRadius())).toFloat()
    }

    private fun drawLabels(canvas: Canvas?) {
        textPaint.reset()
        textPaint.isAntiAlias = true
        textPaint.textAlign = Paint.Align.CENTER

        textPaint.style = Paint.Style.FILL
        textPaint.color = params.textColor
        textPaint.alpha = (params.textAlpha * 255).toInt()

        textPaint.textSize = YWCommonUtil.dpToPxFloat(12f)
        textPaint.typeface = Utility.getTypeface("100", true)

        // Spacing between consecutive marks. Each gap between labels is split into segmentCount +
        // 1 steps. For 3 labels, segmentCount 2 and a track of 260, unit = 260/2/3 ≈ 43.3, so
        // labels land at 0, 130 and 260 past the start, with ticks at 43.3 and 86.7.
        val unit = (width - 2 * (params.thumbRadius + getThumbRadius())) / (showList.size - 1) / (params.segmentCount + 1)
        var x = params.thumbRadius + getThumbRadius()
        // Subtracting the average of descent and ascent centres the text vertically on the track's
        // midline.
        val y = height / 2 - (textPaint.descent() + textPaint.ascent()) / 2
        showList.forEach {
            // The first label is drawn at the start with no ticks before it. Every later label is
            // preceded by segmentCount ticks.
            if (it == showList[0]) {
                canvas?.drawText(showList[0], x, y, textPaint)
            } else {
                // With three ticks, the middle one is drawn taller by drawMidTick.
                if (params.segmentCount == 3) {
                    drawTick(canvas, x, height / 2f)
                    x += unit
                    drawMidTick(canvas, x, height / 2f)
                    x += unit
                    drawTick(canvas, x, height / 2f)
                    x += unit
                } else {
                    for (i in 0 until params.segmentCount) {
                        drawTick(canvas, x, height / 2f)
                        x += unit
                    }
                }
                canvas?.drawText(it, x, y, textPaint)
            }
            // This step after each label moves x to the first tick position of the next gap.
            x += unit
        }
    }

    private fun drawMidTick(canvas: Canvas?, x: Float, y: Float) {
        trackPaint.reset()
        trackPaint.isAntiAlias = true

        trackPaint.style = Paint.Style.FILL
        trackPaint.color = YWResUtil.getColor(context, R.color.neutral_border_transparent)
        trackPaint.alpha = 30

        val radius = YWCommonUtil.dpToPxFloat(0.6875f)
        // The mid tick is height/3.7 tall, centred on y, against height/6 for a normal tick. Both
        // are 2 × 0.6875dp wide.
        val startY = height / 3.7f
        val actual = startY / 2
        val areaF = RectF(x - radius, y - actual, x + radius, y + actual)
        canvas?.drawRoundRect(areaF, radius, radius, trackPaint)
    }


    private fun drawTick(canvas: Canvas?, x: Float, y: Float) {
        trackPaint.reset()
        trackPaint.isAntiAlias = true

        trackPaint.style = Paint.Style.FILL
        trackPaint.color = YWResUtil.getColor(context, R.color.neutral_border_transparent)
        trackPaint.alpha = 30

        val radius = YWCommonUtil.dpToPxFloat(0.6875f)
        val startY = height / 6f
        val actual = startY / 2
        val areaF = RectF(x - radius, y - actual, x + radius, y + actual)
        canvas?.drawRoundRect(areaF, radius, radius, trackPaint)
    }


    private fun drawThumb(canvas: Canvas?) {
        trackPaint.reset()
        trackPaint.isAntiAlias = true

        trackPaint.style = Paint.Style.FILL
        trackPaint.color = params.thumbColor

        // The same mapping getRawProgress inverts: progress 0.5 on a 260 track with offset 20 puts
        // the centre at 150.
        val x = progress * getTrackLength() + (params.thumbRadius + getThumbRadius())
        val y = height / 2f
        canvas?.drawCircle(x, y, getThumbRadius(), trackPaint)

        // 再画一个带stroke的
        trackPaint.reset()
        trackPaint.isAntiAlias = true

        trackPaint.style = Paint.Style.STROKE
        trackPaint.color = params.thumbStrokeColor
        trackPaint.alpha = (params.thumbStrokeAlpha * 255).toInt()
        trackPaint.strokeWidth = params.thumbStrokeWidth
        canvas?.drawCircle(x, y, getThumbRadius(), trackPaint)

        // 绘制thumb中的文字
        textPaint.reset()
        textPaint.isAntiAlias = true
        textPaint.textAlign = Paint.Align.CENTER

        textPaint.style = Paint.Style.FILL
        textPaint.color = params.thumbTextColor
        textPaint.alpha = (params.thumbTextAlpha * 255).toInt()

        textPaint.textSize = YWCommonUtil.dpToPxFloat(12f)
        textPaint.typeface = Utility.getTypeface("100", true)

        // Index 0 shows params.zeroString instead of the formatter output, and dataList is not
        // read in that case.
        val index = Math.rint((progress * (dataList.size - 1)).toDouble()).toInt()
        val realText = if (index == 0) params.zeroString else thumbTextDrawer.format(dataList[index])
        val y2 = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2
        canvas?.drawText(realText, x, y2, textPaint)
    }

    /**
     * Integer division of height happens before the float gap is subtracted. With height 40 and
     * gap 8 this gives 12, so the thumb's outer edge sits gap pixels from the track's top and
     * bottom.
     */
    private fun getThumbRadius() = (height / 2 - params.thumbRadius).toFloat()

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawTrack(canvas)
        drawLabels(canvas)
        drawThumb(canvas)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Each branch reports the action as 0 for down, 1 for up and 2 for move.
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                progress = if (params.isSnap) getSnappedProgress(event) else getRawProgress(event)
                invalidate()
                val index = Math.rint((progress * (dataList.size - 1)).toDouble()).toInt()
                val currentItem = dataList[index]
                // Fires when the nearest entry differs from the last reported one or the action
                // type changed. So a DOWN always reports, the first MOVE after it reports even on
                // the same entry, and the UP after moves reports too.
                if (currentItem != selectedItem || lastAction != event.action) {
                    changedListener?.onChanged(progress, currentItem, 0)
                    selectedItem = currentItem
                    lastAction = event.action
                }
            }

            MotionEvent.ACTION_MOVE -> {
                progress = if (params.isSnap) getSnappedProgress(event) else getRawProgress(event)
                invalidate()
                // Keeps a scrolling parent from taking over the gesture while the thumb is
                // dragged.
                parent.requestDisallowInterceptTouchEvent(true)
                val index = Math.rint((progress * (dataList.size - 1)).toDouble()).toInt()
                val currentItem = dataList[index]
                if (currentItem != selectedItem || lastAction != event.action) {
                    changedListener?.onChanged(progress, currentItem, 2)
                    // Haptic feedback is sent only on move events that produce a callback.
                    performHapticFeedback(3)
                    selectedItem = currentItem
                    lastAction = event.action
                }
            }

            MotionEvent.ACTION_UP -> {
                progress = if (params.isSnap) getSnappedProgress(event) else getRawProgress(event)
                invalidate()
                val index = Math.rint((progress * (dataList.size - 1)).toDouble()).toInt()
                val currentItem = dataList[index]
                if (currentItem != selectedItem || lastAction != event.action) {
                    changedListener?.onChanged(progress, currentItem, 1)
                    selectedItem = currentItem
                    lastAction = event.action
                }
            }

        }
        // init sets isClickable, so the superclass handler's result decides whether the gesture
        // keeps arriving here.
        return super.onTouchEvent(event)
    }

    /**
     * 对外控制进度
     *
     * @param progress 进度的百分比
     */
    fun setProgress(progress: Float) {
        // Only snaps in snap mode; in free mode the value is stored unclamped. The listener is not
        // called, and selectedItem stays unchanged.
        this@SplitSeekbarView.progress = if (params.isSnap) {
            val index = Math.rint((progress * (dataList.size - 1)).toDouble()).toInt()
            index / (dataList.size - 1).toFloat()
        } else {
            progress
        }
        invalidate()
    }

    /**
     * 对外控制进度
     *
     * @param data 数据
     */
    fun setProgressByData(data: T) {
        // indexOf matches by equals and takes the first match. Data that is not in the list leaves
        // the progress unchanged.
        val index = dataList.indexOf(data)
        if (index == -1) return
        val percent = index / (dataList.size - 1).toFloat()
        setProgress(percent)
    }

    /**
     * Holds the mutable style settings; each field starts from a resource or dp default.
     */
    private class UIParams(context: Context) {
        var trackColor = YWResUtil.getColor(context, R.color.neutral_surface_medium) // 进度条颜色
        var trackAlpha = 1.0f // 进度条的透明度

        var textColor = YWResUtil.getColor(context, R.color.neutral_content_medium)
        var textAlpha = 0.48f

        var thumbColor = YWResUtil.getColor(context, R.color.neutral_surface) // seekbar滚动块颜色

        var thumbStrokeColor = YWResUtil.getColor(context, R.color.neutral_border_transparent) // seekbar滚动块stroke颜色
        var thumbStrokeAlpha = 0.12f // seekbar滚动块stroke透明度
        var thumbStrokeWidth = YWCommonUtil.dpToPxFloat(0.5f) // seekbar滚动块stroke宽度

        var thumbTextColor = YWResUtil.getColor(context, R.color.neutral_content) // seekbar滚动块文字颜色
        var thumbTextAlpha = 1.0f // seekbar滚动块文字透明度
        /**
         * This is the gap between the thumb and the track edge, not the thumb's own radius, which
         * comes from getThumbRadius().
         */
        var thumbRadius = YWCommonUtil.dpToPxFloat(4f) // seekbar滚动块与进度条边缘的间距
        var isSnap = false

        /**
         * Shown inside the thumb whenever the entry index is 0.
         */
        var zeroString: String = "关"
        var segmentCount: Int = 2  // 相邻两档之间的刻度数
    }

}
