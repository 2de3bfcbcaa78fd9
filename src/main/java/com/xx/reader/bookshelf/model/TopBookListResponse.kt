/*
 * A response envelope that pairs a code and a message with an optional TopBookList.
 */
package com.xx.reader.bookshelf.model

import com.xx.reader.common.IgnoreProguard

class TopBookListResponse : IgnoreProguard() {
    var data : TopBookList? = null
    var code : Int? = null
    var msg : String? = null
}
