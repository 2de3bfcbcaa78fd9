package com.ixlefen.reader.framework.textsearch

/**
 * Deprecated with an empty message, so the warning names no replacement type.
 */
@Deprecated("")
data class TextSearchMark (
    //搜索的文字
    var searchText: String = "",

    //截取开始
    var startPoint: Long = 0,

    //截取结束
    var endPoint: Long = 0,

    // 截取的文字内容
    var contextStr: String = "",

    // 上下文开始
    var contextStart: Long = 0,

    //上下文结束
    var contextEnd: Long = 0,

    //上下文偏移?
    var contextOffset: Int = 0,

    //百分比
    var percent: Double = 0.0,


    //章节索引
    var chapterIndex: Int = 0,

    //数据类型
    var type: Int = 0
) {



}
