package com.qq.reader.audio.player

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

/**
 * The audio player's progress bar, in ms of the chapter: the listener hears the position while it
 * is dragged and where the drag ends.
 */
class AudioSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SeekBar(context, attrs) {

    abstract class OnDragListener {
        open fun onSliderDrag(progress: Float, duration: Float) {
        }

        open fun onDragFinish(progress: Float, duration: Float) {
        }
    }

    private var dragListener: OnDragListener? = null
    var isDragging = false
        private set

    init {
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) dragListener?.onSliderDrag(progress.toFloat(), max.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isDragging = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isDragging = false
                dragListener?.onDragFinish(progress.toFloat(), max.toFloat())
            }
        })
    }

    fun setOnDragListener(listener: OnDragListener?) {
        dragListener = listener
    }

    /** Shows the position of the duration (both in ms), unless the bar is being dragged. */
    fun setProgress(position: Long, duration: Long) {
        if (isDragging) return
        max = duration.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
        progress = position.coerceIn(0L, duration.coerceAtLeast(0L)).toInt()
    }
}
