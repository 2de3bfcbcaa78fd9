package com.xx.reader.main.enjoycard.bean

import com.xx.reader.common.IgnoreProguard

/**
 * 单个权益item实体类
 */
data class RightsItem(
    val id: Int? = null,
    val mainTitle: String? = null,
    val subTitle: String? = null,
    val qurl: String? = null,
    val jumpText: String? = null,
    val buttonQurl: String? = null
) : IgnoreProguard()
