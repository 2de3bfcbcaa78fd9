/*
 * The bookstore contract serves a book's end page and related screens. The end card, end-page ad,
 * more-books and roles queries all report through optional CommonCallbacks. The open and show
 * methods start screens from a Context or FragmentActivity. Book ids are nullable Longs
 * throughout, so null is a possible input for every implementation.
 */
package com.xx.reader.api.service

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.xx.reader.api.bean.BookEndPageAdvInfo
import com.xx.reader.api.bean.BookEndPageBookCardInfo
import com.xx.reader.api.bean.BookEndPageMoreBookInfo
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.BookRolesInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.listener.IOnItemClickListener

interface IBookstoreService {
    fun loadBookEndCard(
        bookId: Long?,
        firstSlotFrom: Int?,
        siteId: Int?,
        callback: CommonCallback<BookEndPageBookCardInfo>?
    )

    fun openBookReader(context: Context?, bookId: Long?)
    fun loadBookEndAdv(
        cardPosition: String, callback: CommonCallback<BookEndPageAdvInfo>?
    )

    /**
     * The chapter id, sort value and click listener may all be null, and chosen chapters arrive as
     * ChapterInfo.
     */
    fun showChapterList(
        activity: FragmentActivity?,
        bookInfo: BookInfo?,
        chapterId: Long?,
        sort: Int?,
        onItemClickListener: IOnItemClickListener<ChapterInfo>?
    )

    fun queryMoreBooks(bookId: Long?, callback: CommonCallback<BookEndPageMoreBookInfo>?)
    fun queryBookRoles(bookId: Long?, callback: CommonCallback<BookRolesInfo>?)
    fun openBookDetail(
        context: Context?, bookId: Long?, isAutoScroll: Boolean? = false, from: String? = null
    )
    fun followBook(bookId: Long?, done: Int?)
}
