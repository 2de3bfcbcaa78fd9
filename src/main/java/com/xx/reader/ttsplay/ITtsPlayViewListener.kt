/*
 * Callbacks from the read-aloud player screen to its controller: one method per button, plus
 * progress changes and jumps to the shelf, author and book-detail pages.
 */
package com.xx.reader.ttsplay

import android.view.View
import format.txt.book.TxtChapter

interface ITtsPlayViewListener {
    /**
     * 返回按钮
     */
    fun onBackClick()

    /**
     * 上一章按钮
     */
    fun onPreChapterClick()

    /**
     * 下一章按钮
     */
    fun onNextChapterClick()

    /**
     * 章节/开始朗读按钮
     */
    fun onChapterCountClick()

    /**
     * 跟读按钮
     */
    fun onPlayFollowClick()

    /**
     * 播放/暂停按钮
     */
    fun onPlayOrPauseClick()

    /**
     * 声音/听音色按钮
     */
    fun onVoiceTypeClick()

    /**
     * 语速按钮
     */
    fun onVoiceSpeedClick()

    /**
     * 定时/全书按钮
     */
    fun onTimerClick()

    /**
     * 更多按钮
     */
    fun onMoreClick()

    /**
     * 修改进度
     */
    fun modifyProgress(progress: Float, chapterInfo: TxtChapter?)

    /**
     * 加书架
     */
    fun onAddToShelfClick(view: View?)

    /**
     * 跳转作者页
     */
    fun onJumpAuthorPageClick()

    /**
     * 跳转书详情页
     */
    fun onJumpBookDetailClick()
}
