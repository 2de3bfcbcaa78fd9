/*
 * Joins with commas the bookIds of the first three marks from BookmarkHandle.getAllMarks, or fewer
 * if there are fewer; for example ids 11, 22, 33, 44 give "11,22,33". With no marks it returns an
 * empty string.
 */
package com.qq.reader.module.bookshelf

import com.qq.reader.component.logger.Logger
import com.xx.reader.bookshelf.db.BookmarkHandle
import kotlin.math.min

class BookShelfUtil {

    companion object {

        /**
         * 获取书架前三本书的书籍Id
         */
        fun getTop3BookIds(): String {

            val bookMarks = BookmarkHandle.getInstance().getAllMarks()
            var top3BookIds = ""
            if (bookMarks.isNullOrEmpty()) {
                return top3BookIds
            }

            val max = min(3, bookMarks.size)
            for (i in 0 until max) {
                top3BookIds += bookMarks[i].bookId.toString() + ","
            }
            // Cuts the trailing comma. At least one comma was appended here, so the cut stays in
            // range.
            top3BookIds = top3BookIds.substring(0, top3BookIds.length - 1)
            Logger.i("BookShelfUtil", "getBookShelfTop3BooksId | top3BookIds = $top3BookIds", true)
            return top3BookIds
        }
    }
}
