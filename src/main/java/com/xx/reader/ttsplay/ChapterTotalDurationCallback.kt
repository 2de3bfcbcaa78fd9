/*
 * Adapts chapter-content loading to two lambdas. A loaded TxtChapter becomes the manager's current
 * chapter before onSuccess runs, and any error clears the current chapter before onFailure runs.
 */
package com.xx.reader.ttsplay

import com.ixlefen.reader.framework.callback.GetChapterContentCallBack
import com.ixlefen.reader.framework.entity.ChapterContentItem
import format.txt.book.TxtChapter

class ChapterTotalDurationCallback(
    private val onSuccess: (TxtChapter, Boolean) -> Unit,
    private val onFailure: () -> Unit
) : GetChapterContentCallBack {
    override fun onStart() {
    }

    override fun onSuccess(chapterContentItem: ChapterContentItem?, time: Long, flag: Boolean) {
        // 章节内容加载完成
        val txtChapter = chapterContentItem?.renderChapter as? TxtChapter ?: return
        XxTtsPlayManager.currentChapter = txtChapter
        onSuccess(txtChapter, true)
    }

    override fun onError(vipType: Int, vipText: String?, extInfo: Any, startTime: Long) {
        // The error code, message and extra info stop here; onFailure receives none of them.
        onChapterLoadFailed(vipType, vipText, listOf(extInfo), startTime)
    }

    fun onChapterLoadFailed(errorCode: Int, errorMsg: String?, extInfo: List<Any>?, endTime: Long) {
        XxTtsPlayManager.currentChapter = null
        onFailure()
    }
}
