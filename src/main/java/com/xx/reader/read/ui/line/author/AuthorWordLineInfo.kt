/*
 * Describes a single author-word content line of type 1001 that does not inherit layout, forces a
 * break and can be copied onto another text line for the same chapter. Its height is computed once
 * from the line's own height and the LayoutSetting scales, then cached.
 */
package com.xx.reader.read.ui.line.author

import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.layout.LayoutSetting
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo

class AuthorWordLineInfo(line: QTextLine?, chapterId: Long) : QTextSpecialLineInfo(line, true) {
    /**
     * A value of -1 means the height has not been computed yet.
     */
    private var cachedScale: Float = -1f

    override fun getLineKind(): String {
        return "AuthorWordLineInfo"
    }

    init {
        this.chapterId = chapterId
        isInheritLayout = false
        isEndsPage = false
        forceBreak = true
        isComplete = false
        textLine.lineType = 1001
    }

    private fun computeScale(line: QTextLine): Float {
        // The last line of a paragraph divides by the paragraph scale instead of the line-spacing
        // scale; for example, a height of 40, a lineHeightScale of 1.5 and a divisor of 2 give 30.
        var interval = if (line.isLastInParagraph) {
            line.lineHeight * LayoutSetting.lineHeightScale / LayoutSetting.paragraphLineHeightScale
        } else {
            line.lineHeight * LayoutSetting.lineHeightScale / LayoutSetting.lineSpacingScale
        }
        return interval
    }

    override fun copyWithLine(line: QTextLine?): QTextSpecialLineInfo {
        return AuthorWordLineInfo(line, chapterId)
    }

    override fun getLineHeight(): Float {
        // Nothing resets the cache, so the first computed height is returned even if LayoutSetting
        // or the text line changes later.
        if (cachedScale == -1f) {
            val line = textLine
            cachedScale = computeScale(line)
        }
        return cachedScale
    }

}
