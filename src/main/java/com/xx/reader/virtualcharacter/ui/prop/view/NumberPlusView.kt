/*
 * Builds a "- n +" counter out of three text views in a horizontal row and keeps currentNumber
 * between 1 and max. The minus and plus clicks change the number only inside that range, call
 * refresh to redraw the text and enable states, then notify the listener. setMax can lower the
 * current number, but it does not notify the listener.
 */
package com.xx.reader.virtualcharacter.ui.prop.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A "- n +" count picker between 1 and max. Each step calls the listener's onAdd or onSubtract.
 */
class NumberPlusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnClickListener {
        fun onAdd()
        fun onSubtract()
    }

    /**
     * Readable from outside but changed only by the clicks and setMax.
     */
    var currentNumber: Int = 1
        private set
    private var max: Int = Int.MAX_VALUE
    private var listener: OnClickListener? = null
    private val minusView = TextView(context)
    private val numberView = TextView(context)
    private val plusView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minusView.text = "-"
        plusView.text = "+"
        for (v in listOf(minusView, numberView, plusView)) {
            v.gravity = Gravity.CENTER
            // Each of the three views is at least 28dp wide, converted with the screen density.
            v.minWidth = (28 * resources.displayMetrics.density).toInt()
            addView(v, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        minusView.setOnClickListener {
            if (currentNumber > 1) {
                // The check guarantees the count never drops below 1, so onSubtract fires only
                // when the number actually changed.
                currentNumber--
                refresh()
                listener?.onSubtract()
            }
        }
        plusView.setOnClickListener {
            if (currentNumber < max) {
                currentNumber++
                refresh()
                listener?.onAdd()
            }
        }
        // Shows the starting count of 1 with minus disabled.
        refresh()
    }

    fun setOnClickListener(listener: OnClickListener?) {
        this.listener = listener
    }

    fun setMax(max: Int) {
        // Values below 1 become 1. For example, with current 5, setMax(3) makes current 3 and
        // disables plus, and setMax(0) leaves max and current at 1.
        this.max = if (max < 1) 1 else max
        if (currentNumber > this.max) currentNumber = this.max
        refresh()
    }

    private fun refresh() {
        numberView.text = currentNumber.toString()
        minusView.isEnabled = currentNumber > 1
        plusView.isEnabled = currentNumber < max
    }
}
