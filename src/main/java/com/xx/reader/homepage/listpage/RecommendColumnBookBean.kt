/*
 * Holds one book listed inside a recommendation column: catalog data, price and discount fields,
 * tags, first chapter and stat fields.
 */
package com.xx.reader.homepage.listpage

import com.google.gson.annotations.JsonAdapter
import com.xx.reader.common.IgnoreProguard
import com.xx.reader.common.bean.GSONToStringDeserialize

class RecommendColumnBookBean : IgnoreProguard() {
    var cbId:Long?=null
    var recWords:String?=null
    var sort:Int?=null
    var shuffle:Int?=null
    var authorId:Long?=null
    var authorName:String?=null
    var bookName:String?=null
    var cate2Name:String?=null
    var cate3Name:String?=null
    var intro:String?=null
    var totalWords:Long?=null
    var newChapterTitle:String?=null
    var fileFormat:Int?=null
    var isPreCollect:Boolean?=null
    var chapterPriceSum:Long?=null
    var bookType:Int?=null
    var costType:Int?=null
    var unitPrice:Int?=null
    var unit:String?=null
    var tvRankTagName:String?=null
    var cornerMark:String?=null
    var finished:Int?=null
    var enableDiscount:Boolean?=null
    var originalPrice:String?=null
    var discountPrice:String?=null
    var discount:String?=null
    /**
     * Each tag carries its own link and stat parameters.
     */
    var tagList:List<RecommendColumnTagBean>?=null
    var firstChapterId:Long?=null
    var firstChapterTitle:String?=null
    var statNum:Long?=null
    /**
     * Gson reads statParams through GSONToStringDeserialize instead of its default String
     * handling, so this field holds whatever that adapter returns.
     */
    @JsonAdapter(GSONToStringDeserialize::class)
    var statParams:String?=null
}
