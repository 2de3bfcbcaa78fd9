package com.xx.reader.main.enjoycard.bean

import com.google.gson.annotations.SerializedName
import com.xx.reader.common.IgnoreProguard

/**
 * 阅读卡券权益数据实体类
 */
data class ReadCoupon(
    val title: String? = null,
    val subTitle: String? = null,
    var qdesc: String? = null,
    @SerializedName("calendar")
    val calendarList: List<CalendarItem>? = null,
    val qurl: String? = null
) : IgnoreProguard()
