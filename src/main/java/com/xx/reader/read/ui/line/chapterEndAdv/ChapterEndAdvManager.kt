/*
 * Holds the ad config shared by the ad adder and line info; a null config hides the ad.
 */
package com.xx.reader.read.ui.line.chapterEndAdv

import com.xx.reader.api.bean.BookAdConfigBean

/**
 * 章末广告位管理
 */
class ChapterEndAdvManager {
    private var bookAdConfig: BookAdConfigBean? = null

    fun getBookAdConfig(): BookAdConfigBean? = bookAdConfig

    fun setBookAdConfig(value: BookAdConfigBean?) {
        bookAdConfig = value
    }
}
