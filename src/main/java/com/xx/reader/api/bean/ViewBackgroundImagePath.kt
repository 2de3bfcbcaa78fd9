/*
 * Day and night background paths for the reader and its toolbar only, each kept as a string that
 * defaults to empty.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class ViewBackgroundImagePath : Serializable{
        var dayReaderPath: String? = ""// view在白天阅读器的背景图地址，综合后统一转换为了String
        var darkReaderPath: String? = ""// view在夜间阅读器的背景图地址 ，综合后统一转换为了String
        var dayReaderToolPath: String? = ""// view在白天阅读器工具栏的背景图地址 ，综合后统一转换为了String
        var darkReaderToolPath: String? = ""// view在夜间阅读器工具栏的背景图地址 ，综合后统一转换为了String
    }
