/*
 * Builds the author-word content line for a chapter and schedules its insertion right after that
 * chapter's recorded header line. It runs only after a header has been recorded and only while no
 * type-1001 line is recorded, then records the new line so later calls return null. The text line
 * carries the source content with its char and byte ranges, and it takes its charset and range
 * start from the last line of the last page that contains a type-1 line. The returned chunk
 * replaces the second-to-last page.
 */
package com.xx.reader.read.ui.line.author

import com.xx.reader.read.internal.fileparse.authorwords.AuthorWordsSrcManager
import com.xx.reader.read.ui.line.LineInfoChunk
import com.xx.reader.read.ui.line.SpecialLineHistory
import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.type.InsertAction
import com.ixlefen.reader.engine.repage.insert.type.LineInfoAnchorInsertAction

/**
 * 负责添加作者的话内容行
 */
class AuthorWordLineAdder(source: AuthorWordsSrcManager) : BaseAuthorWordAdder(source) {

    override fun getLineType(): Int {
        return 1001
    }

    override fun createLineInfoChunk(
        bookId: String?, chapterId: Long, index: Int,
        pageList: List<QTextPage>?, specialLineHistory: SpecialLineHistory
    ): LineInfoChunk? {
        // Work continues only when isFilteredOut returns true and the page list is not empty.
        if (!isFilteredOut(bookId, chapterId, pageList) || pageList.isNullOrEmpty()) {
            return null
        }

        // 如果header未添加，则等待下次添加
        val src = source.getAuthorWordsSrc(chapterId)!!
        val infoHistorys = specialLineHistory.getSpecialLines(chapterId, 1001)
        if (infoHistorys.isNotEmpty()) return null
        val headerHistorys = specialLineHistory.getSpecialLines(chapterId, 1000)
        if (headerHistorys.isEmpty()) return null

        // 取最后一个含有类型为1的行的页面的最后一行
        val srcLine = pageList.filter { page ->
            page.lineInfos.lastOrNull { pageTextLine ->
                pageTextLine.textLine.lineType == 1
            } != null
        }.map { page ->
            page.lineInfos?.lastOrNull()
        }.lastOrNull()?.textLine ?: return null

        // This is the second-to-last page, clamped at zero: five pages give index 3, and a single
        // page gives 0.
        val targetPageIndex = (pageList.size - 2).coerceAtLeast(0)

        var qTextLine = object : QTextLine(src.content) {
            override fun isSpecial(): Boolean {
                return true
            }
        }.apply {
            isLastInParagraph = true
            strRangePos = floatArrayOf(src.charStart.toFloat(), src.charEnd.toFloat())
            wordByteOffsets = longArrayOf(src.buffStart, src.buffEnd)
            rangeStart = srcLine.rangeStart + 1
            charsetName = srcLine.charsetName
        }

        // 包装作者的话的数据为特殊行
        var target = AuthorWordLineInfo(qTextLine, chapterId)
        // The new line is anchored after the first recorded header's line info, on the target
        // page.
        target.insertAction = (LineInfoAnchorInsertAction(InsertAction.ACTION_AFTER, targetPageIndex, headerHistorys[0].specialLineInfo))

        // 存入集合
        val history = SpecialLineHistory.AddSpecialLineInfo().apply {
            this@apply.bookId = bookId
            this@apply.chapterId = chapterId
            this@apply.specialLineInfo = target
            this@apply.lineType = 1001
        }
        // Recording the line here, before returning, makes the type-1001 check above return null
        // on every later pass, so the line is added only once.
        specialLineHistory.addSpecialLine(history)

        // 包装增加的数据
        var target2 = LineInfoChunk()
        target2.addLine(target)
        // 替换该位置的页
        target2.markReplace((pageList.size - 2).coerceAtLeast(0))
        return target2
    }

}
