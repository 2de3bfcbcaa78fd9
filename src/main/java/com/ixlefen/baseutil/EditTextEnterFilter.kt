package com.ixlefen.baseutil

import android.text.InputFilter
import android.text.Spanned

/**
 * 过滤EditText输入中的指定字符串
 */
class EditTextEnterFilter(private val filterStr:String):InputFilter {
    /**
     * Deletes each exact-case occurrence of filterStr from the inserted text. Text already in dest
     * is left alone.
     */
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence {
        var src = source.toString()
        src = src.replace(filterStr, "", ignoreCase = false)
        return src
    }

}
