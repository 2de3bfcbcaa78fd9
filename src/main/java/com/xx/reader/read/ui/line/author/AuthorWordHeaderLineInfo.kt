/*
 * Marks the header of an author-word block as a special line of type 1000, which the adder looks
 * up to anchor the content line; the header ends its page, stays with the next line, inherits
 * layout and starts a paragraph.
 */
package com.xx.reader.read.ui.line.author

import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo

class AuthorWordHeaderLineInfo(chapterId: Long, line: QTextLine?) : QTextSpecialLineInfo(line, false) {
    override fun getLineKind(): String {
        return "AuthorWordHeaderLineInfo"
    }

    init {
        this.chapterId = chapterId
        isEndsPage = true
        keepWithNext = true
        isInheritLayout = true
        setParagraphStart(true)
        textLine.lineType = 1000
        isComplete = false
    }

    override fun copyWithLine(textLine: QTextLine?): QTextSpecialLineInfo? {
        return null
    }
}
