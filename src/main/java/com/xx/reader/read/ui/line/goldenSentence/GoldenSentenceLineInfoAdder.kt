/*
 * Builds a chunk of golden-sentence lines for a chapter from the role audio list that the UGC
 * service returns. createLineInfoChunk drives the flow. It fetches the list, bounds paragraph
 * indices by the last measured line of the existing pages, and refreshes the bean of an already
 * recorded paragraph when the data differ. Otherwise it creates a line anchored after the
 * paragraph, records it in the shared history and adds it to the chunk. Because the history
 * persists across calls, each chapter paragraph gets at most one line.
 */
package com.xx.reader.read.ui.line.goldenSentence

import android.content.Context
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.role.RoleAudioBean
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.internal.ReadConfigAdapter
import com.xx.reader.read.ui.line.BaseLineInfoAdder
import com.xx.reader.read.ui.line.LineInfoChunk
import com.xx.reader.read.ui.line.SpecialLineHistory
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo
import com.ixlefen.reader.engine.repage.insert.type.InsertAction
import com.ixlefen.reader.engine.repage.insert.type.ParaIndexAnchorInsertAction

/**
 * 在段落后插入角色金句语音行，已插入的行记录在 SpecialLineHistory 中
 */
class GoldenSentenceLineInfoAdder(
    private val context: Context,
    private val bookInfo: BookInfo?,
    private val readConfigAdapter: ReadConfigAdapter
) : BaseLineInfoAdder() {

    companion object {

    }

    /**
     * Scans pages in order and returns the first GoldenSentenceLineInfo whose bean paraIndex
     * matches. The result == null guard keeps that first match against later pages. Returns null
     * for a null index, null or empty pages, or no match, and a bean without paraIndex compares as
     * -1.
     */
    private fun findLineInfo(existedPages: List<QTextPage>?, paraIndex: Int?): GoldenSentenceLineInfo? {
        if (paraIndex == null || existedPages.isNullOrEmpty()) {
            return null
        }
        var result: QTextSpecialLineInfo? = null
        existedPages.forEach {
            it.specialLineInfos?.forEach { info ->
                if (result == null && info is GoldenSentenceLineInfo && paraIndex == (info.roleAudioBean?.paraIndex
                        ?: -1)
                ) {
                    result = info
                    return@forEach
                }
            }
            if (result != null) {
                return@forEach
            }
        }
        return result as? GoldenSentenceLineInfo
    }

    /**
     * Walks pages and their lines from the end and returns rangeStart + 1 of the last measured
     * line. Example: a last measured rangeStart of 7 gives 8, which lets paragraphs 1 to 7
     * qualify. Returns 0 when pages are null or empty or no line is measured.
     */
    private fun findLastParaIndex(existedPages: List<QTextPage>?): Int {
        if (existedPages.isNullOrEmpty()) {
            return 0
        }
        existedPages.reversed().forEach {
            it.lineInfos.reversed().forEach { lineInfo ->
                if (lineInfo.textLine.isMeasured) {
                    return lineInfo.textLine.rangeStart + 1
                }
            }
        }
        return 0
    }

    /**
     * Only lines present in existedPages are changed; with no match this does nothing.
     */
    private fun updateRoleAudio(existedPages: List<QTextPage>?, bean: RoleAudioBean) {
        val lineInfo = findLineInfo(existedPages, bean.paraIndex)
        lineInfo?.roleAudioBean = bean
    }

    override fun isFilteredOut(
        bookId: String?,
        chapterId: Long,
        existedPages: List<QTextPage>?
    ): Boolean {
        // Returns the config flag directly, without looking at the book or chapter.
        return ReaderConfig.isShowGoldenSentence
    }

    override fun createLineInfoChunk(
        bookId: String?,
        chapterId: Long,
        chapterVersion: Int,
        existedPages: List<QTextPage>?,
        specialLineHistory: SpecialLineHistory
    ): LineInfoChunk? {
        val ugcService = ReaderModule.ugcService
        val chapterRoleAudioInfo =
            ugcService?.getRoleAudio(bookId?.toLong(), chapterId)
        if (chapterRoleAudioInfo == null ||
            chapterRoleAudioInfo.roleAudioList.isNullOrEmpty()
        ) return null
        val lineInfoChunk = LineInfoChunk()
        // Lines recorded by earlier calls for this chapter with the type from getLineType. They
        // are checked below so a paragraph is not inserted twice.
        val roleAudioLineInfoList =
            specialLineHistory.getSpecialLines(chapterId, 1009)
        Logger.i(
            "GoldenSentenceLineInfoAdder",
            "addLineComponent roleAudioList.size:${chapterRoleAudioInfo.roleAudioList?.size} roleAudioLineInfoList.size:${roleAudioLineInfoList.size}"
        )
        val lastParaIndex = findLastParaIndex(existedPages)
        for (roleAudioBean in (chapterRoleAudioInfo.roleAudioList ?: emptyList())) {
            val paraIndex = roleAudioBean.paraIndex ?: -1
            // Skips missing, zero or negative indices and those at or past lastParaIndex. Example:
            // lastParaIndex 8 keeps indices 1 to 7. With no pages lastParaIndex is 0, so every
            // entry is skipped and an empty chunk is returned.
            if (paraIndex <= 0 || paraIndex >= lastParaIndex) {
                continue
            }
            var foundSameParaIndex = false
            for (addSpecialLineInfo in roleAudioLineInfoList) {
                val specialLineInfo = addSpecialLineInfo.specialLineInfo
                if (specialLineInfo is GoldenSentenceLineInfo) {
                    val id = specialLineInfo.roleAudioBean?.paraIndex ?: -1
                    if (paraIndex == id) {
                        // Uses equals, and only a differing bean triggers the update. Either way
                        // no new line is created for this paragraph.
                        if (roleAudioBean != specialLineInfo.roleAudioBean) {
                            updateRoleAudio(existedPages, roleAudioBean)
                        }
                        foundSameParaIndex = true
                        break
                    }
                }
            }
            Logger.i(
                "GoldenSentenceLineInfoAdder",
                "addLineComponent chapterId:$chapterId roleAudioBean.paragraphIndex:$paraIndex foundSameParaIndex:$foundSameParaIndex"
            )
            if (foundSameParaIndex) {
                continue
            }
            val lineInfo = GoldenSentenceLineInfo(bookInfo, roleAudioBean, readConfigAdapter)
                .apply {
                    this.chapterId = chapterId
                    // Anchors the new line after paragraph paraIndex.
                    this.setInsertAction(
                        ParaIndexAnchorInsertAction(
                            InsertAction.ACTION_AFTER,
                            0,
                            paraIndex,
                            ParaIndexAnchorInsertAction.NO_INDEX
                        )
                    )
                }
            val addLineInfo = SpecialLineHistory.AddSpecialLineInfo().apply {
                // If bookInfo or its id is null, Kotlin's toString yields the text "null".
                this.bookId = bookInfo?.id.toString()
                this.chapterId = chapterId
                this.lineType = lineInfo.textLine.lineType
                this.specialLineInfo = lineInfo
            }
            // Recorded before the chunk is returned, so later calls find this paragraph and skip
            // it.
            specialLineHistory.addSpecialLine(addLineInfo)
            lineInfoChunk.addLine(lineInfo)
        }
        return lineInfoChunk
    }

    /**
     * Must match the value used in getSpecialLines above and the lineType set in
     * GoldenSentenceLine.
     */
    override fun getLineType(): Int {
        return 1009
    }
}
