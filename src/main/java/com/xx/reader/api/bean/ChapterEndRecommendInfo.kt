/*
 * Holds the serializable end-of-chapter recommendation payload: a list of chapter ids and a list
 * of recommended books, each book carrying its own StatParams. Every field has a default, so a
 * freshly built instance has empty lists and empty-string or zero values instead of nulls.
 */
package com.xx.reader.api.bean

import java.io.Serializable

/**
 * 章节末底部推荐
 */
class ChapterEndRecommendInfo: Serializable{
    var ccidList:List<Long> = ArrayList()
    var bookList:List<RecommendBookItem> = ArrayList()
    class RecommendBookItem: Serializable{
        var cbid:Long? = 0
        var title:String? = ""
        var author:String? = ""
        var authorId:Long? = 0
        var intro:String? = ""
        var finished:Int? = 0
        var totalWords:Int? = 0
        var copyrightInfo:String? = ""
        var drm:String? = ""
        // Non-null and created per book, so each item gets its own StatParams instance.
        var stat_params = StatParams()
    }
    class StatParams:Serializable{
        var exposetime:String? = ""
        var dataType:String? = ""
        var origin:String? = ""
        var userdegree:String? = ""
        var logid:String? = ""
        var cardtype:String? = ""
        var preitemid:String? = ""
        var tabtype:String? = ""
        var type:String? = ""
        var alg:String? = ""
        var expid:String? = ""
        var scene:String? = ""
    }
}
