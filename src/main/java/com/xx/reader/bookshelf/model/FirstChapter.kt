/*
 * Holds one chapter's ids, title, price, publish time, previous and next ids, content, level and
 * type, each nullable and initially null.
 */
package com.xx.reader.bookshelf.model

import com.xx.reader.common.IgnoreProguard

class FirstChapter: IgnoreProguard() {
    var ccid: Long? = null
    var uuid: Long? = null
    var title: String? = null
    var price: Long? = null
    var publishTime: String? = null
    var prevId: Long? = null
    var nextId: Long? = null
    var content: String? = null
    var chapterLevel:Int? = null
    var chapterType:String? = null
}
