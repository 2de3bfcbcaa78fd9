/*
 * Inserts in-text image lines into a chapter's layout. isFilteredOut is true exactly when a
 * chapter with a positive id has a non-empty media list. createLineInfoChunk fetches that list and
 * finds how far the measured text reaches. For each image anchored before that point and not yet
 * in the special-line history, it builds draw info and a line info with a paragraph-anchored
 * insert action, records it in history, and adds it to the chunk. Because history is checked and
 * updated, repeated calls do not insert the same image twice.
 */
package com.xx.reader.read.ui.line.media

import android.content.Context
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.medialine.MediaTextBaseBean
import com.xx.reader.api.bean.medialine.MediaTextImageBean
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.internal.ReadConfigAdapter
import com.xx.reader.read.internal.XXTxtChapterManager
import com.xx.reader.read.ui.line.BaseLineInfoAdder
import com.xx.reader.read.ui.line.LineInfoChunk
import com.xx.reader.read.ui.line.SpecialLineHistory
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.type.InsertAction
import com.ixlefen.reader.engine.repage.insert.type.ParaIndexAnchorInsertAction

/**
 * 文中插图
 *
 */
class MediaTextImageLineInfoAdder(
    private val context: Context,
    private val bookInfo: BookInfo?,
    private val chapterManager: XXTxtChapterManager,
    private val readConfigAdapter: ReadConfigAdapter
) : BaseLineInfoAdder() {
    /**
     * 能够展示的最大数据长度
     */
    private fun findInsertPosition(pageContainer: List<QTextPage>?): Int {
        // Walks the pages from the last one and their lines from the last one, stopping at the
        // last measured line. It returns that line's rangeStart plus one as an exclusive bound: a
        // last measured line starting at 57 gives 58. When nothing is measured it returns 0, so no
        // image passes the range check.
        if (pageContainer.isNullOrEmpty()) return 0

        for (i in pageContainer.size - 1 downTo 0) {
            val page = pageContainer[i]

            val lineInfos = page.getLineInfos()
            if (lineInfos.isEmpty()) continue
            for (j in lineInfos.size - 1 downTo 0) {
                val lineInfo = lineInfos[j]
                if (lineInfo.textLine.isMeasured) {
                    //找到最大长度
                    return lineInfo.textLine.rangeStart + 1
                }
            }
        }
        return 0
    }

    override fun isFilteredOut(bookId: String?, chapterId: Long, pageContainer: List<QTextPage>?): Boolean {
        // A chapter id of 0 or below returns false without querying the content service.
        if (chapterId <= 0) return false
        val infoList = ReaderModule.contentService?.getMediaTextList(bookId ?: "", chapterId)
        return infoList.isNullOrEmpty().not()
    }

    override fun createLineInfoChunk(
        bookId: String?, chapterId: Long, origin: Int,
        pageContainer: List<QTextPage>?, specialLineHistory: SpecialLineHistory
    ): LineInfoChunk? {

        val infoList = ReaderModule.contentService?.getMediaTextList(bookId ?: "", chapterId)
        if (infoList.isNullOrEmpty()) {
            Logger.d("media$chapterId", "addLineComponent,list is empty, return", true)
            return null
        }

        val chunk = LineInfoChunk()
        val historyInfoList = specialLineHistory.getSpecialLines(chapterId, 1011)

        Logger.i(
            TAG,
            "addLineComponent infoList.size:${infoList.size} historyInfoList.size:${historyInfoList.size}"
        )
        val insertPosition = findInsertPosition(pageContainer)

        for (index in 0 until infoList.size) {
            // Every item must be a MediaTextImageBean; any other type makes this cast throw.
            val mediaTextBean = infoList[index] as MediaTextImageBean

            val position = mediaTextBean.attach
            // attach must lie in [0, insertPosition). With 58, anchors 0 to 57 are kept, while 58
            // and negative anchors are skipped in this call and not recorded in history.
            if (position !in 0..<insertPosition) {
                continue
            }

            // Duplicates are detected by image id among the history lines of type 1011 for this
            // chapter.
            if (hasSameImage(specialLineHistory, chapterId, mediaTextBean)) {
                //已经有了
                Logger.d("media$chapterId", "hasSameLine, continue", true)
                continue
            }

            val realImgWidth = mediaTextBean.width
            val realImgHeight = mediaTextBean.height
            // This requires ReaderModule.bookReader to be non-null. The area is the type page rect
            // width, and slide mode means flip mode 6.
            val drawInfo = MediaTextImageDrawInfoBuilder.build(
                realImgWidth,
                realImgHeight,
                ReaderModule.bookReader!!.readerStyle.getTypePageRect().width,
                ReaderModule.bookReader?.readerSetting?.getEffectiveFlipMode() == 6
            )

            val lineInfo = MediaTextImageLineInfo(
                bookInfo,
                chapterId,
                mediaTextBean,
                drawInfo,
                chapterManager,
                readConfigAdapter
            )
            lineInfo.chapterId = chapterId

            val textLine = lineInfo.textLine
            // Places the line after the paragraph whose index equals the image's attach value.
            val insertAction = ParaIndexAnchorInsertAction(
                InsertAction.ACTION_AFTER,
                0,
                position,
                ParaIndexAnchorInsertAction.NO_INDEX
            )
            lineInfo.insertAction = insertAction
            val addSpecialLineInfo = SpecialLineHistory.AddSpecialLineInfo()
            addSpecialLineInfo.bookId = bookInfo?.id.toString()
            addSpecialLineInfo.chapterId = chapterId
            addSpecialLineInfo.lineType = textLine.lineType
            addSpecialLineInfo.specialLineInfo = lineInfo


            // The line is recorded before the next iteration, so a later bean with the same id in
            // the same list is also skipped by hasSameImage.
            specialLineHistory.addSpecialLine(addSpecialLineInfo)


            chunk.addLine(lineInfo)
        }
        return chunk
    }

    /**
     * Casts each type-1011 history entry to MediaTextImageLineInfo, so that type must only ever
     * hold these lines; the first id match returns true.
     */
    private fun hasSameImage(listHistory: SpecialLineHistory, chapterId: Long, mediaTextBaseBean: MediaTextBaseBean): Boolean {
        val list = listHistory.getSpecialLines(chapterId, 1011)
        if (list.isEmpty()) return false

        for (item in list) {
            if ((item.specialLineInfo as MediaTextImageLineInfo).imageBean.id == mediaTextBaseBean.id) {
                //已经有了
                return true
            }
        }

        return false
    }

    override fun getLineType(): Int = 1011

    companion object {
        private const val TAG = "MediaTextImageLineInfoAdder"
    }

}
