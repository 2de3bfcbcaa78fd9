/*
 * Holds the comment line (type 1003) for the reader engine, with flags fixed in init so that it
 * ends its page and stays with the next line.
 */
package com.xx.reader.read.ui.line.author

import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo

class AuthorWordCommentLineInfo(
    chapterId: Long,
    commentLineInfo: QTextLine
) : QTextSpecialLineInfo(commentLineInfo, false) {

    private val commentLine = commentLineInfo

    init {
        this.chapterId = chapterId
        isEndsPage = true
        keepWithNext = true
        isInheritLayout = true
        textLine.lineType = 1003
        isInheritLayout = false
        forceBreak = false
    }


    override fun copyWithLine(qTextLine: QTextLine?): QTextSpecialLineInfo? {
        // Rebuilds from the stored commentLine and chapterId, whatever line is passed in.
        return AuthorWordCommentLineInfo(chapterId, commentLine)
    }

    override fun getLineKind(): String {
        return "AuthorWordMore"
    }
}
