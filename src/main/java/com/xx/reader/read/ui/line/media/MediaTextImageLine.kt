/*
 * An engine text line tagged with type 1011, the type under which image lines are recorded in and
 * looked up from history.
 */
package com.xx.reader.read.ui.line.media

import com.xx.reader.read.internal.ReadConfigAdapter
import com.ixlefen.reader.engine.QTextLine

class MediaTextImageLine(private val readConfigAdapter: ReadConfigAdapter) : QTextLine("MediaTextImageLine") {

    private val TAG = "MediaTextImageLine"

    init {
        // 设置行类型
        lineType = 1011
    }
}
