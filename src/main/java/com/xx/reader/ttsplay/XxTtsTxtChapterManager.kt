/*
 * A chapter manager for TTS that marks a chapter as current before loading it synchronously, and
 * never reports special read mode.
 */
package com.xx.reader.ttsplay

import com.xx.reader.read.internal.XXTxtChapterManager
import com.ixlefen.reader.framework.callback.GetChapterContentCallBack

class XxTtsTxtChapterManager : XXTxtChapterManager() {
    override fun loadChapterContent(
        chapterId: Long,
        isAsync: Boolean,
        mCallBack: GetChapterContentCallBack?,
    ) {
        // Only synchronous loads change the current chapter, and it is set before the parent class
        // loads the content.
        if (!isAsync) {
            setCurrentChapter(chapterId)
        }
        super.loadChapterContent(chapterId, isAsync, mCallBack)
    }

    override fun isSpecialReadMode() = false
}
