/*
 * A font text view that can animate a yuan amount. animateFloat and animateInt run an
 * ObjectAnimator over floatNumber or intNumber, and each setter writes the value as ¥ with two
 * decimals.
 */
package com.xx.reader.main.enjoycard.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import com.qq.reader.component.logger.Logger
import com.xx.reader.widget.YWFontTextView
import java.math.BigDecimal

class RunTextView(context: Context?, attrs: AttributeSet?) : YWFontTextView(context!!, attrs) {
    private val tag = "RunTextView"

    fun animateFloat(duration: Long, from: Float, to: Float) {
        // ObjectAnimator finds setFloatNumber by this property name, so renaming floatNumber
        // breaks the animation.
        val mAnimator = ObjectAnimator.ofFloat(this, "floatNumber", from, to)
        mAnimator.duration = duration
        mAnimator.start()
    }

    fun animateInt(duration: Long, from: Int, to: Int) {
        val mAnimator = ObjectAnimator.ofInt(this, "intNumber", from, to)
        mAnimator.duration = duration
        mAnimator.start()
    }

    var floatNumber: Float = 0f
        set(value) {
            field = value
            // Rounds half-up to two places, so 9.9f shows ¥9.90.
            val valueStr = BigDecimal(value.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
            Logger.i(tag, "floatNumber = $valueStr", true)
            text = "￥$valueStr"
        }

    var intNumber: Int = 0
        set(value) {
            field = value
            Logger.i(tag, "intNumber = $value", true)
            // Whole yuan get two zero decimals, so 15 shows ¥15.00.
            text = "￥${BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}"
        }

}
