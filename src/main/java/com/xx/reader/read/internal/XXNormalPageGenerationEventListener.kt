/*
 * Turns the engine's chapter lifecycle callbacks into reader view model updates; only a successful
 * measure does any work. Each measured chapter's id is posted to refreshCcid. For the first
 * qualifying chapter, the lines of its measured pages are scanned to find the paragraph named by
 * the start params. The resulting ParagraphHighlight is posted to the view model. Offsets at or
 * above a threshold are matched as anchor ids, and lines with lineIndex 1000 and 1001 are handled
 * by a separate scan.
 */
package com.xx.reader.read.internal

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.xx.reader.read.bean.ParagraphHighlight
import com.xx.reader.read.ui.ReaderActivity
import com.xx.reader.read.ui.ReaderViewModel
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.callback.NormalPageGenerationEventListener
import com.ixlefen.reader.framework.exception.YWReaderException
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo

/**
 * Description : 章节事件回调监听
 *
 */
class XXNormalPageGenerationEventListener(private val context: Context?) : NormalPageGenerationEventListener() {

    /**
     * Set only when the context is a ReaderActivity. Otherwise it stays null, and a measure
     * success does nothing beyond the base class.
     */
    private var viewModel: ReaderViewModel? = null

    init {
        if (context is ReaderActivity) {
            viewModel = ViewModelProvider(context).get(ReaderViewModel::class.java)
        }
    }

    /**
     * This and the next four overrides only forward to the base class.
     */
    override fun onChapterLoadFailed(chapterId: Long, isLast: Boolean, exception: YWReaderException?) {
        super.onChapterLoadFailed(chapterId, isLast, exception)

    }

    override fun onChapterLoadStart(chapterId: Long, isLast: Boolean) {
        super.onChapterLoadStart(chapterId, isLast)

    }

    override fun onChapterContentLoaded(chapterId: Long, isLast: Boolean) {
        super.onChapterContentLoaded(chapterId, isLast)

    }

    override fun onChapterMeasureFailed(chapterId: Long, isLast: Boolean, exception: YWReaderException?) {
        super.onChapterMeasureFailed(chapterId, isLast, exception)

    }

    override fun onChapterMeasureStart(chapterId: Long, isLast: Boolean) {
        super.onChapterMeasureStart(chapterId, isLast)

    }

    override fun onChapterMeasureSuccess(chapterId: Long, isLast: Boolean) {
        super.onChapterMeasureSuccess(chapterId, isLast)
        // Posted for every measured chapter, including last ones, before any early return below.
        viewModel?.refreshCcid?.postValue(chapterId)
        if(isLast){
            return
        }

        val viewModel = viewModel?: return

        val startParams = viewModel.startParams?: return

        // pageReady is set before the offset and page checks. The highlight is therefore attempted
        // at most once per view model, and a later chapter will not retry it even if this one
        // returns early.
        if(viewModel.pageReady){
            return
        }
        viewModel.pageReady = true

        val paragraphOffset = startParams.paragraphOffset?: return
        // A negative offset means no highlight, and nothing is posted.
        if(paragraphOffset < 0 ){
            return
        }

        val bookReader = viewModel.bookReader?: return
        val pageList = bookReader.viewController.getPageInfoList(chapterId)?: return
        if(pageList.isEmpty()){
            return
        }
        // One object collects results across all pages, so the start can come from a line on one
        // page and the end from a line on a later page.
        val paragraphHighlight = ParagraphHighlight()
        for (page in pageList) {
            val lines = page.getLines()
            if (!lines.isNullOrEmpty()) {
                for (line in lines) {
                    val paraData = line.paraItem?: continue
                    // This break leaves only the current page's lines; the outer loop still
                    // continues with the next page. For example, with offset 5, a line whose
                    // paraNo is 6 stops that page.
                    if(paraData.paraNo>paragraphOffset){
                        break
                    }
                    // In anchor mode, the first line whose paraItem dataId equals the offset's
                    // string, apart from lineIndex 1, supplies both start and end. The result is
                    // posted immediately. For example, offset 10000000 matches dataId "10000000".
                    if(isSpecialAnchor(paragraphOffset)){
                        if(line.lineIndex != 1
                            && line.paraItem?.dataId == paragraphOffset.toString()){
                            val startPosition = QTextPosition()
                            startPosition.setRelativeOffset(line.pageOffset, line.absStart)
                            startPosition.setSpecialAnchor(paragraphOffset.toString())
                            paragraphHighlight.startPosition = startPosition

                            val endPosition = QTextPosition()
                            endPosition.setRelativeOffset(line.pageOffset, line.absEnd)
                            endPosition.setSpecialAnchor(paragraphOffset.toString())
                            paragraphHighlight.endPosition = endPosition

                            paragraphHighlight.paragraphIndex = paragraphOffset
                            viewModel.paragraphHighlight.postValue(paragraphHighlight)
                            return
                        }
                    }else if(paraData.paraNo.toLong() == paragraphOffset){
                        // A matching line with lineIndex 1001 abandons this scan. The separate
                        // scan then builds and posts its own highlight.
                        if(line.lineIndex == 1001){
                            postParagraphHighlight(pageList)
                            return
                        }
                        // Each paragraph-start line or lineIndex 2 line overwrites the start, so
                        // the later such line wins.
                        if(line.isParaStart || line.lineIndex == 2) {
                            val startPosition = QTextPosition()
                            startPosition.setRelativeOffset(line.pageOffset, line.absStart)
                            paragraphHighlight.startPosition = startPosition
                        }
                        // Every paragraph-end line overwrites the end, so the last one in the
                        // paragraph wins.
                        if(line.isParaEnd){
                            val endPosition = QTextPosition()
                            endPosition.setRelativeOffset(line.pageOffset, line.absEnd)
                            paragraphHighlight.endPosition = endPosition
                        }
                    }
                }
            }
        }
        // Posted even when no line matched, carrying whatever positions were found, possibly none.
        viewModel.paragraphHighlight.postValue(paragraphHighlight)
    }

    /**
     * 10000000 counts as an anchor id, while 9999999 is still treated as a paragraph number.
     */
    private fun isSpecialAnchor(paragraphOffset: Long):Boolean{
        return paragraphOffset >= 10000000L
    }

    /**
     * Scans every line of every page without regard to paragraphOffset. The last lineIndex 1000
     * line sets the anchor, the first paragraph-start 1001 line sets the start, and the last
     * paragraph-end 1001 line sets the end.
     */
    private fun postParagraphHighlight(pageList:List<ReadPageInfo<*>>){
        val paragraphHighlight = ParagraphHighlight()
        for (page in pageList) {
            val lines = page.getLines()
            if (!lines.isNullOrEmpty()) {
                for (line in lines) {
                    if(line.lineIndex == 1000){
                        val startPosition = QTextPosition()
                        startPosition.setRelativeOffset(line.pageOffset, line.absStart)
                        paragraphHighlight.anchorPosition = startPosition
                    }
                    if(line.lineIndex == 1001){
                        if(line.isParaStart && paragraphHighlight.startPosition == null) {
                            val startPosition = QTextPosition()
                            startPosition.setRelativeOffset(line.pageOffset, line.absStart)
                            paragraphHighlight.startPosition = startPosition
                        }
                        if(line.isParaEnd){
                            val endPosition = QTextPosition()
                            endPosition.setRelativeOffset(line.pageOffset, line.absEnd)
                            paragraphHighlight.endPosition = endPosition
                        }
                    }
                }
            }
        }
        viewModel?.paragraphHighlight?.postValue(paragraphHighlight)
    }
}
