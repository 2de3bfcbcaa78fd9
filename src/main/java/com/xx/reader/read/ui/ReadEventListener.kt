/*
 * Callback contract for the reading lifecycle: start with params and book, progress, page changes
 * and switches, chapter start and end, and stop. None of the methods has a default, so
 * implementers define all seven.
 */
package com.xx.reader.read.ui

import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.reader.api.StartParams
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo

interface ReadEventListener {
    fun onReadStart(startParams: StartParams?, bookInfo: BookInfo)
    fun onProgressUpdate(progressCost: Long, finishChapterIndex: Int)
    fun onReadStop()
    fun onPageChanged(chapterId: Long, pageIndex: Int)
    fun onPageSwitch(oldPageInfo: ReadPageInfo<*>, newPageInfo: ReadPageInfo<*>)
    fun onChapterStart(chapterInfo: ChapterInfo?)
    fun onChapterEnd(chapterInfo: ChapterInfo?)
}
