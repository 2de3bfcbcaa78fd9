/*
 * Author homepage payload: author info and book list, each null when absent.
 */
package com.xx.reader.author

import com.xx.reader.common.IgnoreProguard

class XXAuthorHomePageDataBean : IgnoreProguard() {
    var authorInfo:AuthorInfo?=null
    var bookList:MutableList<BookInfo>?=null
}
