/*
 * Input filter that removes every exact, case-sensitive occurrence of filterStr from each inserted
 * chunk of text; a match split between existing text and new input is not caught.
 */
package com.ixlefen.baseutil

import android.text.InputFilter
import android.text.Spanned

/**
 * 过滤EditText输入中的指定字符串
 */
class EditTextEnterFilter(private val filterStr:String):InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence {
        val slice = source.subSequence(start, end)
        var src = slice.toString()
        // Returning the original slice keeps any spans it carries, while the replaced result is a
        // plain String without spans.
        if (!src.contains(filterStr, ignoreCase = false)) return slice
        src = src.replace(filterStr, "", ignoreCase = false)
        return src
    }

}
