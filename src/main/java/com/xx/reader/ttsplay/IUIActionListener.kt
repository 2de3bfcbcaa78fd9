/*
 * Lets playback logic ask the UI to show a message, prompt for login, or handle a failed chapter
 * check.
 */
package com.xx.reader.ttsplay

import com.xx.reader.api.bean.ChapterAuthResult
import com.xx.reader.api.bean.ChapterInfo

interface IUIActionListener {

    fun showToast(toast: String?)

    /**
     * 需要登录
     */
    fun onLoginRequired()

    fun onChapterAuthFailed(chapterInfo: ChapterInfo?, chapterAuthResult: ChapterAuthResult?)
}
