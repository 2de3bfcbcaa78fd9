/*
 * Describes one entry in the top book list, and every field is nullable and defaults to null.
 */
package com.xx.reader.bookshelf.model

import com.google.gson.JsonObject
import com.xx.reader.common.IgnoreProguard

class TopBookListModel : IgnoreProguard() {
    var cbid: Long? = null
    var qurl: String? = null
    /**
     * Kept as a raw Gson JsonObject rather than a typed class.
     */
    var statParam: JsonObject? = null
    var title: String? = null
    var author: String? = null
    var status: String? = null
    var desc: String? = null
    var wordsCount: String? = null
    var readingTip: String? = null
    var tagList: List<String>? = null
    var firstChapter: FirstChapter? = null
    var inShelf: Boolean? = null
    var reason: String? = null
}
