package com.xx.reader.main.enjoycard.bean

import com.xx.reader.common.IgnoreProguard

/**
 * 顶部阅读卡权益数据实体类
 */
data class Header(
    val text: String? = null,
    val saveMoney: String? = null,
    val qurl: String? = null
) : IgnoreProguard()
