/*
 * Records, per chapter id, the special lines that were inserted, so adders can query them by line
 * type. Every method locks the instance.
 */
package com.xx.reader.read.ui.line

import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo
import com.ixlefen.reader.framework.utils.log.Logger

class SpecialLineHistory {

    /**
     * key 章节id
     */
    private val specialLineMapLazy = lazy { mutableMapOf<Long, MutableList<AddSpecialLineInfo>>() }
    private val specialLineMap by specialLineMapLazy

    /**
     * An unknown chapter gets a new list; duplicate entries are kept.
     */
    @Synchronized
    fun addSpecialLine(specialLineInfo: AddSpecialLineInfo) {
        val chapterId = specialLineInfo.chapterId
        val targetList = specialLineMap[chapterId]
        if (targetList != null) {
            targetList.add(specialLineInfo)
        } else {
            specialLineMap[chapterId] = mutableListOf(specialLineInfo)
        }
        Logger.debug(
            "SpecialLineHistory",
            "cid=${chapterId} line=${specialLineInfo}"
        )
    }

    @Synchronized
    fun getSpecialLines(chapterId: Long, lineType: Int): List<AddSpecialLineInfo> {
        return specialLineMap[chapterId]?.filter {
            it.lineType == lineType
        } ?: listOf()
    }

    @Synchronized
    fun removeSpecialLines(chapterId: Long) {
        specialLineMap.remove(chapterId)
    }

    data class AddSpecialLineInfo(
        var lineType: Int = 0,
        var bookId: String? = null,
        var chapterId: Long = 0,
        var specialLineInfo: QTextSpecialLineInfo? = null
    )

}
