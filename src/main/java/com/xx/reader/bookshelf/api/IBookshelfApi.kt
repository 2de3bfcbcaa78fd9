/*
 * Declares the bookshelf service contract as an ARouter IProvider, so callers look it up through
 * the router rather than constructing it. It covers adding, deleting and tagging books, moving
 * books between categories, category updates, read-progress pushes, refresh, and edit-mode and
 * sync-time queries. The companion holds the flag strings, of which PARAM_FROM_BOOK_DETAIL is a
 * value for the addToBookshelf extra.
 */
package com.xx.reader.bookshelf.api

import com.alibaba.android.arouter.facade.template.IProvider
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.bookshelf.model.BookShelfBookCategory

interface IBookshelfApi: IProvider {
    fun addToBookshelf(bookId:Long, listener: IBookShelfListener?, extra: String? = null)
    fun updateReadProgress(progressMap: Map<Long, Long>?)
    fun isEditing(): Boolean
    fun refreshBookshelf()
    fun getLastSyncTime(): Long?
    fun isBookOnShelf(bookId:String?): Boolean
    fun updateCategories(action: Int,category: List<BookShelfBookCategory>?)
    fun moveBooksToCategory(category: BookShelfBookCategory?, books: List<BookShelfBookCategory>?)
    fun deleteBook(bookId: Long)
    fun setBookTag(tag: String?, bookid: Long)
    companion object {
        private const val zeroValue = "0"
        private const val oneValue = "1"
        /** The extra of addToBookshelf from the book detail page: a toast confirms the add. */
        const val PARAM_FROM_BOOK_DETAIL = oneValue
        // Makes the private "0" flag readable; unlike "1", it has no public constant.
        fun getZeroValue() = zeroValue
    }
}
