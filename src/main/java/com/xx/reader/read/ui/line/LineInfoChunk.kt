/*
 * Holds one adder's lines in front and back lists, plus a replace flag that makes
 * ChapterFormatInterceptor insert them at once instead of batching.
 */
package com.xx.reader.read.ui.line

import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo

/**
 * 一个特殊行切片
 */
class LineInfoChunk {

    private var replace = false

    private var replaceIndex = 0

    /**
     * 前插行列表
     */
    val frontLines: MutableList<QTextSpecialLineInfo> = mutableListOf()

    /**
     * 后插行列表
     */
    val backLines: MutableList<QTextSpecialLineInfo> = mutableListOf()

    fun addBackLine(specialLineInfo: QTextSpecialLineInfo) {
        backLines.add(specialLineInfo)
    }

    /**
     * Same as addBackLine; frontLines is filled directly by callers.
     */
    fun addLine(specialLineInfo: QTextSpecialLineInfo) {
        backLines.add(specialLineInfo)
    }

    fun isReplace() = replace

    fun markReplace(replaceIndex: Int) {
        this.replace = true
        this.replaceIndex = replaceIndex
    }
}
