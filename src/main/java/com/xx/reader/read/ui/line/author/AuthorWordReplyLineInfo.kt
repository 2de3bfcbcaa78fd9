package com.xx.reader.read.ui.line.author

import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo

class AuthorWordReplyLineInfo(
    chapterId: Long,
    private val replyLineInfo: QTextLine
) : QTextSpecialLineInfo(replyLineInfo, false) {
    /**
     * Ends its page and stays with the next line; type 1002 is what the adder looks up in history.
     */
    init {
        this.chapterId = chapterId
        endsPage = true
        keepWithNext = true
        inheritLayout = true
        textLine.lineType = 1002
        inheritLayout = false
        complete = false
    }

    override fun copyWithLine(line: QTextLine?): QTextSpecialLineInfo? {
        return AuthorWordReplyLineInfo(chapterId, replyLineInfo)
    }

    override fun getLineName(): String {
        return "AuthorWordMore"
    }
}
