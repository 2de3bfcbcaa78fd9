/*
 * Groups a URL, a countdown, an isNew marker and book entries; countDown and isNew are Strings,
 * and the lists are ArrayLists.
 */
package com.xx.reader.bookshelf.model

import com.xx.reader.common.IgnoreProguard

class XXBesterListData : IgnoreProguard() {
    var url : String? = null
    var countDown : String? = null
    var cbidList : ArrayList<String>? = null
    var bookList : ArrayList<XXBesterBookListData>? = null
    var isNew : String? = null
}
