package com.xx.reader.api.service

import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.bean.ReadProgressInfo
import com.xx.reader.api.listener.IBookGetReadProcessListener
import com.xx.reader.api.listener.IBookShelfListener

/**
 * The shelf's service: adding a book, the reading progress kept on the device and in the cloud,
 * and the book id remembered for the shelf.
 */
interface IBookshelfService {
    fun deleteReadProgress(bookId: String?, ccid: Long)

    fun obtainLocalReadProgress(bookId: Long?): ReadProgressInfo?

    fun saveBookId(bookId: Long)

    fun addToBookshelf(bookId: Long, listener: IBookShelfListener?)

    fun hasLocalReadProgress(bookId: String?): Boolean

    fun clearBookId()

    fun obtainCloudReadProgress(bid: String?, listener: IBookGetReadProcessListener?)

    fun saveReadProgress(bookInfo: BookInfo?, chapterInfo: ChapterInfo?, offset: Int, anchor: String?, delayTime: Int)

    fun currentUserId(): Long
}
