/*
 * Colours every non-overlapping, case-sensitive occurrence of a key inside a text for the search
 * screens, returning a Spannable ready for a TextView.
 */
package com.xx.reader.virtualcharacter.ui.search

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.xx.reader.virtualcharacter.R
import com.ixlefen.baseutil.YWResUtil

object SearchUtils {
    fun highlight(context: Context, srcText: String?, key: String?): Spannable {
        if (srcText.isNullOrEmpty()) {
            return SpannableString("")
        }
        if (key.isNullOrEmpty()) {
            return SpannableString(srcText)
        }
        // pos starts at -key.length so that the first search begins at index 0. Each later search
        // begins right after the previous match, so "abab" with key "ab" matches at 0 and 2, while
        // "aaa" with "aa" matches only at 0.
        var pos = -key.length
        var posList = intArrayOf()
        do {
            pos = srcText.indexOf(key, pos + key.length)
            if (pos >= 0) {
                posList += pos
            }
        } while (pos >= 0)
        if (posList.isEmpty()) {
            return SpannableString(srcText)
        }
        // Each match gets its own primary_content colour span, exclusive at both ends, so typing
        // next to a match is not coloured.
        return SpannableString(srcText).apply {
            posList.forEach {
                setSpan(
                    ForegroundColorSpan(YWResUtil.getColor(context, R.color.primary_content)),
                    it,
                    it + key.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }
}
