/*
 * Title and finished count are required but follow the defaulted tag list, so leaving out tag
 * needs named arguments.
 */
package com.xx.reader.main.bookstore.bean

import java.io.Serializable

data class XXRecommendBook(var pageTitle: String, var tag:List<Tag>? = null,
                           var readFinishedCount: Int, var bookList: List<BookInfoBean>? = null) : Serializable
