/*
 * Helpers for color alpha and for finding the next chapter.
 */
package com.xx.reader.read

import androidx.core.graphics.ColorUtils
import com.xx.reader.api.bean.ChapterInfo

object Utils {

    fun withAlpha(color: Int, alpha: Int): Int {
        return ColorUtils.setAlphaComponent(color, alpha)
    }

    fun findNextChapter(chapters: List<ChapterInfo>?, ccid: Long): ChapterInfo? {
        // A later entry with the same ccid overwrites itemIdx, so the last match wins. When the
        // last chapter matches, null is returned.
        if (chapters.isNullOrEmpty() || ccid <= 0) return null

        // -1 means the chapter was not found
        var itemIdx = -1
        chapters.forEachIndexed { index, chapterInfo ->
            if (chapterInfo.ccid == ccid) {
                itemIdx = index
            }
        }

        return if (itemIdx >= 0 && itemIdx < chapters.size - 1) {
            chapters[itemIdx+1]
        }else{
            null
        }
    }
}
