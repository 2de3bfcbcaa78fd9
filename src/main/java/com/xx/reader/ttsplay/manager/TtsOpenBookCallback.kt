package com.xx.reader.ttsplay.manager

import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterInfo

/**
 * Reports the outcome of opening a book: its info with chapters, or an error code and message.
 */
interface TtsOpenBookCallback {
    /**
     * 回调接口：打开书籍成功
     * @param bookInfo 书籍信息
     * @param chapters 包含章节结果
     */
    fun onBookOpened(bookInfo: BookInfo, chapters: List<ChapterInfo>)

    /**
     * 回调接口：请求失败
     * @param errorMsg 错误信息
     */
    fun onFailed(code: Int, errorMsg: String)
}
