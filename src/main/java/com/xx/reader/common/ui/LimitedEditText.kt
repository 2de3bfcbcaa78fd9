/*
 * An edit text that caps its content at a length counted by EmojiReader.calculateLength rather
 * than by raw char count, and that can block newline input. The init block reads both settings
 * from XML attributes. onTextChanged is the only TextWatcher callback with a body: when the
 * counted length exceeds the limit, it cuts the text back with EmojiReader.subSequence, puts the
 * cursor at the end and shows a toast.
 */
package com.xx.reader.common.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.Toast
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.hook.view.HookAppCompatEditText
import com.qq.reader.view.ReaderToast
import com.xx.reader.basic.R
import com.xx.reader.common.EmojiReader
import com.ixlefen.baseutil.EditTextEnterFilter

/**
 * DESC: 限制输入框输入字符的长度
 */
class LimitedEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
): HookAppCompatEditText(context,attrs), TextWatcher {

    companion object {
        private const val TAG = "LimitedEditText"
    }

    private var mMaxLength = 0
    private var mFilterEnter = false

    /**
     * The setter ignores zero or negative values, so a limit cannot be cleared through it. The
     * default 0 means no limit, because onTextChanged only acts when mMaxLength is at least 1.
     */
    var maxLengthActual: Int
        get() = mMaxLength
        set(maxLength) {
            if (maxLength <= 0) {
                return
            }
            mMaxLength = maxLength
        }

    init {
        val attribute = context.obtainStyledAttributes(attrs,R.styleable.LimitedEditText)
        mFilterEnter = attribute.getBoolean(R.styleable.LimitedEditText_filterEnter,false)
        maxLengthActual = attribute.getInt(R.styleable.LimitedEditText_maxLengthActual,0)
        attribute.recycle()
        if (mFilterEnter) {
            // Assigning filters replaces the whole filter array, so any input filter already on
            // the view, such as one from android:maxLength in XML, is dropped when filterEnter is
            // true.
            this.filters = arrayOf(EditTextEnterFilter("\n"))
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val ret: Int = EmojiReader.calculateLength(s.toString())
        Logger.i(
            TAG, "onTextChanged s = " + s + " calculateLength " + ret + " start = " + start
                    + " before = " + before + " count = " + count
        )
        // For example, with a limit of 10 and a counted length of 12, the text is replaced by its
        // first 10 counted units.
        if (mMaxLength >= 1 && mMaxLength < ret) {
            val changed: CharSequence = EmojiReader.subSequence(s, 0, mMaxLength)
            this.setText(changed)
            // The selection uses changed.length, which counts chars, because cursor offsets are
            // char positions and not counted units.
            this.setSelection(changed.length)
            ReaderToast.makeText(
                context, "最多" + mMaxLength + "字", Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun afterTextChanged(s: Editable) {}

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
}
