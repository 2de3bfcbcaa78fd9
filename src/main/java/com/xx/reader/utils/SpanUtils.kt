/*
 * Puts the typeface from Utility.getTypeface("100", true) on each run of characters outside
 * U+4E00..U+9FA5 of the CJK Unified Ideographs block. Characters in that range keep the default
 * font. Always returns a new builder over the input, even if span setting fails partway.
 */
package com.xx.reader.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import com.qq.reader.common.utils.Utility
import com.qq.reader.view.votedialogfragment.CustomTypefaceSpan

object SpanUtils {
    @JvmStatic
    fun setNonChineseSpans(s: CharSequence): SpannableStringBuilder {
        val builder = SpannableStringBuilder(s)
        try {
            // Each char is tested on its own, so both halves of a surrogate pair fall outside the
            // range and join the surrounding run.
            val regex = "[\u4e00-\u9fa5]".toRegex()
            var startIndex = -1
            val size = s.length
            for (index in 0 until size) {
                val char = s[index].toString()
                // startIndex marks where the current run of non-matching characters began, with -1
                // meaning no run is open.
                if (!char.matches(regex)) {
                    if (startIndex == -1) {
                        startIndex = index
                    }
                } else {
                    if (startIndex != -1) {
                        // For "ab中c", the run [0, 2) is closed here when 中 is reached.
                        builder.setSpan(
                            CustomTypefaceSpan(Utility.getTypeface("100",true)),
                            startIndex,
                            index,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        startIndex = -1
                    }
                }
            }
            // Closes a run that reaches the end; in "ab中c" this spans [3, 4).
            if (startIndex != -1) {
                builder.setSpan(
                    CustomTypefaceSpan(Utility.getTypeface("100",true)),
                    startIndex,
                    s.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        } catch (e: Exception) {
            // Spans set before the failure stay on the returned builder.
            e.printStackTrace()
        }
        return builder
    }
}
