/*
 * EditText that limits its text to maxLengthActual characters and can strip newlines, correcting
 * the text inside onTextChanged. It shows a count/limit label in a counter view when one is set.
 * The three options come from XML attributes in init, and the overflow toast appears only when no
 * counter view is set.
 */
package com.xx.reader.virtualcharacter.ui.create.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.TextView
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.hook.view.HookAppCompatEditText
import com.qq.reader.view.ReaderToast
import com.xx.reader.virtualcharacter.R
import com.ixlefen.baseutil.ext.setTextAndMoveCursor

class VCLimitedEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HookAppCompatEditText(context, attrs), TextWatcher {
    private val tag = VCLimitedEditText::class.java.simpleName

    // 过滤换行
    var filterEnter = false

    // 最大字符数
    var maxLengthActual = 0
        set(value) {
            // Non-positive values are ignored, so the default of 0 means no limit and the counter
            // shows n/0.
            if (value <= 0) {
                return
            }
            field = value
        }

    // 超出最大字符数时是否Toast提示
    private var maxLengthToast = true

    // 计算字数的View
    private var counterView: TextView? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VCLimitedEditText)
        filterEnter = typedArray.getBoolean(R.styleable.VCLimitedEditText_filterEnter, false)
        maxLengthActual = typedArray.getInt(R.styleable.VCLimitedEditText_maxLengthActual, 0)
        maxLengthToast = typedArray.getBoolean(R.styleable.VCLimitedEditText_maxLengthToast, true)
        typedArray.recycle()
    }

    fun setCounterView(counterView: TextView?) {
        this.counterView = counterView
        updateCounter()
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    /**
     * TextView calls this on every text change, and length is counted in UTF-16 chars. The early
     * returns skip updateCounter, so the counter refreshes on a later change that passes both
     * checks.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val text = s.toString()
        val newTextLength = text.length
        val maxLength = maxLengthActual
        val needToastTip = (counterView == null && maxLengthToast)

        val exceedMaxLength = maxLength > 0 && newTextLength > maxLength
        val containEnter = filterEnter && text.contains("\n")

        Logger.i(tag, "onTextChanged s = $s exceedMaxLength:$exceedMaxLength containEnter:$containEnter newTextLength:$newTextLength")
        // When both apply, newlines are removed first and the rest is truncated. For example, a
        // limit of 10 and 12 chars with one newline give 11 chars, then 10.
        if (exceedMaxLength && containEnter) {
            text.replace("\n", "").let {
                val limited = if (it.length > maxLengthActual) it.subSequence(0, maxLengthActual) else it
                if (needToastTip) {
                    ReaderToast.makeTextWithMessage(context, "最多${maxLengthActual}字", 0).show()
                }
                setTextAndMoveCursor(limited)
            }
            return
        }
        Logger.i(tag, "onTextChanged2 check exceedMaxLength")
        if (exceedMaxLength) {
            // Keeps the first maxLengthActual chars, wherever the new input was typed.
            setTextAndMoveCursor(s.subSequence(0, maxLengthActual))
            if (needToastTip) {
                ReaderToast.makeTextWithMessage(context, "最多${maxLengthActual}字", 0).show()
            }
            return
        }
        Logger.i(tag, "onTextChanged2 check filterEnter")
        if (containEnter) {
            setTextAndMoveCursor(text.replace("\n", ""))
            return
        }
        updateCounter()
    }

    override fun afterTextChanged(s: Editable) {
    }


    private fun updateCounter() {
        counterView?.text = "${length()}/$maxLengthActual"
    }

}
