/*
 * The special line for the author-word reply box, typed 1002 to match the adder's getLineType and
 * its history records. It ends its page and keeps with the next line.
 */
package com.xx.reader.read.ui.line.author

import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo

class AuthorWordReplyLineInfo(
    chapterId: Long,
    private val replyLineInfo: QTextLine
) : QTextSpecialLineInfo(replyLineInfo, false) {
    init {
        this.chapterId = chapterId
        isEndsPage = true
        keepWithNext = true
        isInheritLayout = true
        textLine.lineType = 1002
        // isInheritLayout ends false; setting it true just before has no lasting effect here.
        isInheritLayout = false
        isComplete = false
    }

    override fun copyWithLine(line: QTextLine?): QTextSpecialLineInfo? {
        return AuthorWordReplyLineInfo(chapterId, replyLineInfo)
    }

    override fun getLineKind(): String {
        return "AuthorWordMore"
    }
}
