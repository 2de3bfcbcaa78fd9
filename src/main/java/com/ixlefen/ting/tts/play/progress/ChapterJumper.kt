/*
 * Decides whether the page-rendering reader should move to a position reached by listening, and
 * moves it through progressController.goToPosition when it should. Nothing happens for a null
 * target, for a listening book that differs from the rendered book, or when no page is current.
 * Local txt books compare the target with the visible page range. Online txt and ePub books only
 * jump to a later chapter, and only when the current chapter's remaining pages pass a content
 * check. The force flag skips the content checks but not the chapter test.
 */
package com.ixlefen.ting.tts.play.progress

import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.utils.QTextPositionUtil
import com.ixlefen.reader.framework.utils.log.Logger

internal class ChapterJumper {

    fun jumpToPosition(
        renderBook: YWReadBookInfo,
        listenBook: YWReadBookInfo,
        renderBookReader: YWBookReader,
        toPosition: QTextPosition?,
        force: Boolean
    ) {
        if (toPosition == null || renderBook.bookId != listenBook.bookId) {
            return
        }
        val currentPage = renderBookReader.viewController.getCurrentPage() ?: return
        // This stays false for a book that is neither txt nor ePub, because no branch below
        // matches it, so such a book never jumps here.
        var ok = false
        if (!renderBook.isOnlineBook && renderBook.isTxtBook) {
            //非在线本判断：目标位置不在当前页面范围内则跳转
            if (!force) {
                // Unforced, jump when the target lies before the start of the first visible page or
                // after the end of the last one. With no visible pages it always jumps.
                val visiblePages = renderBookReader.viewController.getVisiblePages()
                if (!visiblePages.isNullOrEmpty()) {
                    val pageInfoStart = visiblePages.first()
                    val pageInfoEnd = visiblePages.last()
                    val start = QTextPosition()
                    val end = QTextPosition()
                    // setPositionFromPageEnd writes the page's start and setPositionFromPageStart
                    // its end.
                    QTextPositionUtil.setPositionFromPageEnd(pageInfoStart, start)
                    QTextPositionUtil.setPositionFromPageStart(pageInfoEnd, end)
                    if (toPosition < start || toPosition > end) {
                        ok = true
                    }
                } else {
                    ok = true
                }
            } else {
                ok = true
            }
        } else if (renderBook.isOnlineBook && renderBook.isTxtBook) {
            //在线本判断当前页及之后是否包含 isMeasured 的行
            val chapterId = currentPage.chapterId
            // A positive result means the target chapter is ordered after the current one. A
            // target in the same or an earlier chapter leaves ok false, even when forced.
            if (renderBookReader.chapterManager.compareChapterIds(toPosition.chapterId, chapterId) > 0) {
                if (!force) {
                    val allPages = renderBookReader.viewController.getChapterPages(chapterId)
                    val index = allPages?.indexOf(currentPage) ?: -1
                    // hasMeasured covers every page from the current one to the chapter end, while
                    // hasLastMeasured only looks at the current page.
                    var hasMeasured = false
                    var hasLastMeasured = false
                    if (allPages != null && index >= 0 && index < allPages.size) {
                        for (i in index until allPages.size) {
                            allPages[i].lines?.forEach {
                                if (it.lineInfo.textLine.isMeasured) {
                                    //当前页存在段落末行
                                    if (i == index && it.lineInfo.textLine.isLastLine) {
                                        hasLastMeasured = true
                                    }
                                    hasMeasured = true
                                }
                            }
                        }
                    }
                    // The reader jumps if the current page holds a measured last line, or if no
                    // page from here on holds any measured line. If the current page is not found
                    // among the chapter's pages, both flags stay false and the reader jumps.
                    ok = (hasLastMeasured || !hasMeasured)
                } else {
                    ok = true
                }
            }
        } else if (renderBook.isEpubBook) {
            //ePub判断当前页及之后是否包含非空白内容的行
            val chapterId = currentPage.chapterId
            if (renderBookReader.chapterManager.compareChapterIds(toPosition.chapterId, chapterId) > 0) {
                if (!force) {
                    var hasText = false
                    val allPages = renderBookReader.viewController.getChapterPages(chapterId)
                    val index = allPages?.indexOf(currentPage) ?: -1
                    if (allPages != null && index >= 0 && index < allPages.size) {
                        for (i in index until allPages.size) {
                            val lines = allPages[i].lines ?: continue
                            for (line in lines) {
                                if (line.text.trim().isNotEmpty()) {
                                    hasText = true
                                    break
                                }
                            }
                            if (hasText) {
                                break
                            }
                        }
                    }
                    // The reader jumps only when every line from the current page to the chapter
                    // end is blank after trimming. As above, a current page missing from the
                    // chapter pages leaves hasText false, so the reader jumps.
                    ok = !hasText
                } else {
                    ok = true
                }
            }
        }
        if (ok) {
            Logger.debug("Jumper", "start go to position $toPosition")
            renderBookReader.progressController.goToPosition(toPosition)
        }
    }
}
