package com.xx.reader.main.enjoycard.bean

import com.xx.reader.common.IgnoreProguard

/**
 * 权益数据实体类
 */
data class Rights(
    val title: String? = null,
    var qdesc: String? = null,
    val qurl: String? = null,
    val list: List<RightsItem>? = null
) : IgnoreProguard()
