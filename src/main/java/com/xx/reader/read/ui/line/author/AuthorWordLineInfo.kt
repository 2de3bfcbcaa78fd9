package com.xx.reader.read.ui.line.author

import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.layout.LayoutSetting
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo

class AuthorWordLineInfo(line: QTextLine?, chapterId: Long) : QTextSpecialLineInfo(line, true) {
    /**
     * -1 marks the scale as not yet computed.
     */
    private var cachedScale: Float = -1f

    override fun g(): String {
        return "AuthorWordLineInfo"
    }

    init {
        this.l = chapterId
        T(false)
        O(false)
        w = true
        v(false)
        // Type 1001 matches the line type used by AuthorWordLineAdder.
        qTextLine.E(1001)
    }

    private fun computeScale(line: QTextLine): Float {
        // t() picks LayoutSetting.b or LayoutSetting.a as the divisor for f() scaled by
        // LayoutSetting.c.
        var interval = if (line.t()) {
            line.f() * LayoutSetting.c / LayoutSetting.b
        } else {
            line.f() * LayoutSetting.c / LayoutSetting.a
        }
        return interval
    }

    override fun G(line: QTextLine?): QTextSpecialLineInfo {
        // The copy keeps this chapter id.
        return AuthorWordLineInfo(line, l)
    }

    override fun f(): Float {
        // Computed on the first call and reused afterwards.
        if (cachedScale == -1f) {
            val line = qTextLine
            cachedScale = computeScale(line)
        }
        return cachedScale
    }

}
