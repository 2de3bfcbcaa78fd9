/*
 * Marks a highlighted paragraph by start, end and anchor positions; an index of -1 means unset.
 */
package com.xx.reader.read.bean

import com.ixlefen.reader.engine.QTextPosition

class ParagraphHighlight{
    var startPosition: QTextPosition? = null
    var endPosition: QTextPosition? = null
    var paragraphIndex: Long = -1L
    var anchorPosition: QTextPosition? = null
}
