package com.xx.reader.main.enjoycard.bean

import com.xx.reader.common.IgnoreProguard

/**
 * 类注释：协议相关信息
 */
data class Agreement(
    val text: String? = null,
    val blueText: String? = null,
    val qurl: String? = null
) : IgnoreProguard()
