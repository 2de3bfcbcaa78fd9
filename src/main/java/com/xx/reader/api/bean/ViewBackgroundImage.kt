/*
 * Serializable set of background image URLs with a day and a night variant for each of four
 * places: the reader, the reader toolbar, the book card and the view itself.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class ViewBackgroundImage : Serializable{
        var dayReaderUrl: String? = "" // view在白天阅读器的背景图配置
        var darkReaderUrl: String? = "" // view在夜间阅读器的背景图配置
        var dayReaderToolUrl: String? = "" // view在白天阅读器工具栏的背景图配置
        var darkReaderToolUrl: String? = "" // view在夜间阅读器工具栏的背景图配置
        var dayCardUrl: String? = ""// view在白天阅读器的书卡的背景图配置
        var darkCardUrl: String? = "" // view在夜间阅读器书卡的背景图配置
        var dayViewUrl:String? = "" // view的在白天的背景图
        var darkViewUrl:String? = "" // view的在夜间的背景图
    }
