/*
 * Holds the OnlineTag and callback for one book-info request and converts a tag into an online
 * BookInfo.
 */
package com.xx.reader.bookreader

import com.qq.reader.common.utils.UniteCover
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.listener.IBookInfoCallBack
import com.xx.reader.bookshelf.model.OnlineTag

internal class XXOnlineBookParse {

    internal var onlineTag: OnlineTag? = null

    var callback: IBookInfoCallBack? = null
        /**
         * The setter is private, so only this class can assign the callback; other code can only
         * read it.
         */
        private set

    internal fun toBookInfo(tag: OnlineTag): BookInfo {
        return BookInfo().apply {
            isOnlineBook = true
            // The cover URL is derived from the tag's id converted to a Long.
            bookCover = UniteCover.getCoverUrl(tag.id.toLong())
            author = tag.bookAuthor
            title = tag.bookName
            path = tag.fileDir
        }
    }
}
