/*
 * Serializable holder for two lists of per-book update records, both null rather than empty until
 * assigned; each BookUpdateItem starts with zero numeric fields and a null chapter name.
 */
package com.xx.reader.bookshelf.viewmodel

import java.io.Serializable

/**
 * 批量获取书架书籍最新更信信息网络请求数据 model
 * */
class BookLastUpdateData : Serializable {
    var lastChapters: List<BookUpdateItem>? = null //已更新章节列表
    var unPublishs: List<BookUpdateItem>? = null  //预约章节列表
    class BookUpdateItem : Serializable{
        var bookId:Long = 0
        var index:Int = 0
        var lastcname:String? = null
        var lastChapterId: Long = 0
        var free:Int = 0
        var lastuploadtime:Long = 0
        var updateStatus:Int = 0
        var isfinished:Int = 0
        var preCollect:Int = 0
        var resType:Int = 0
    }
}
