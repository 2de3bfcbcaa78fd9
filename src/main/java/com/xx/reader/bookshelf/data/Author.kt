/*
 * Mutable author record; every field starts as null until it is filled in.
 */
package com.xx.reader.bookshelf.data

import com.xx.reader.common.IgnoreProguard

class Author : IgnoreProguard() {
    var authorId: Long? = null
    var name: String? = null
    var qurl: String? = null
    var signUp: Boolean? = null
}
