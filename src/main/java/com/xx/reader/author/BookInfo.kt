/*
 * One book of the author's list, with nested Tag entries; every field is nullable and starts as
 * null.
 */
package com.xx.reader.author

import com.xx.reader.common.IgnoreProguard

/**
 * 作者主页作品列表中的一本书
 */
class BookInfo : IgnoreProguard() {
    var bid: String? = null
    var title: String? = null
    var intro: String? = null
    var qurl: String? = null
    var tags: List<Tag>? = null

    class Tag : IgnoreProguard() {
        var type: Int? = null
        var name: String? = null
    }
}
