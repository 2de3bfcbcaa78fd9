package com.xx.reader.read.ui.line.author

import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo

class AuthorWordHeaderLineInfo(chapterId: Long, line: QTextLine?) : QTextSpecialLineInfo(line, false) {
    override fun g(): String {
        return "AuthorWordHeaderLineInfo"
    }

    init {
        this.l = chapterId
        O(true)
        v = true
        T(true)
        N(true)
        // Type 1000 is the header type that AuthorWordLineAdder looks up in the history.
        qTextLine.E(1000)
        v(false)
    }

    /**
     * Returns null for every line, unlike AuthorWordLineInfo.
     */
    override fun G(textLine: QTextLine?): QTextSpecialLineInfo? {
        return null
    }
}
