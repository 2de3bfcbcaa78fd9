/*
 * Reading progress is queried asynchronously by a String book id, read synchronously as a nullable
 * value by a Long id, and saved from book, chapter, percent, progress string and padStatue.
 */
package com.xx.reader.api.service

import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.bean.ReadProgressInfo
import com.xx.reader.api.listener.IBookGetReadProcessListener

interface IReadProgressService {
    fun queryReadProgress(bookId: String?, callback: IBookGetReadProcessListener?)
    fun getReadProgress(bookId: Long?): ReadProgressInfo?
    fun saveReadProgress(bookInfo: BookInfo?, chapterInfo: ChapterInfo?, percent: Int, progress: String?, padStatue: Int)
}
