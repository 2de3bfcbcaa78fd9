/*
 * Mutable record of one book's details as read from JSON, covering identity, author, text,
 * category, chapters, price and discount, tags and display values. Only cbId is non-null,
 * defaulting to 0. Every other property starts as null, so code that reads this record must handle
 * missing values.
 */
package com.xx.reader.newuser.exclusivepage.bean

import com.google.gson.annotations.JsonAdapter
import com.xx.reader.common.IgnoreProguard
import com.xx.reader.common.bean.GSONToStringDeserialize

class NewUserExclusiveBook : IgnoreProguard() {
    var cbId = 0L
    var bookName: String? = null
    var authorId: Long? = null
    var authorName: String? = null
    var intro: String? = null
    var totalWords: Long? = null
    var cate2Name: String? = null
    var cate3Name: String? = null
    var finished: Int? = null
    var recWords: String? = null
    var firstChapterId: Long? = null
    var firstChapterTitle: String? = null
    var newChapterTitle: String? = null
    var chapterPriceSum: Long? = null
    /**
     * Gson reads this field through GSONToStringDeserialize instead of its default mapping, so the
     * value is stored here as a String.
     */
    @JsonAdapter(value = GSONToStringDeserialize::class)
    var statParams: String? = null
    var fileFormat: Int? = null
    var originalPrice: String? = null
    var discountPrice: String? = null
    var discount: Int? = null
    var enableDiscount: Boolean? = null
    var sort: Int? = null
    var shuffle: Int? = null
    var tagList: MutableList<NewUserExclusiveTag>? = null
    var costType: Int? = null
    var unit: String? = null
    var unitPrice: Int? = null
    var isPreCollect: Boolean? = null

    var tvRankTagName: String? = null

    var cornerMark: String? = null
    var statNum: Long? = null
    var bookType: Int? = null

}
