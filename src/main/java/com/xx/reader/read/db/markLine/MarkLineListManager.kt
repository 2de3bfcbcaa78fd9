/*
 * Holds a last line id that starts at -1 and a book mark list that starts empty.
 */
package com.xx.reader.read.db.markLine

import com.ixlefen.reader.framework.entity.BaseBookMark

class MarkLineListManager {
    private var lastLineId:Long = -1
    private var bookMarks:List<BaseBookMark> = ArrayList<BaseBookMark>()

    companion object
}
