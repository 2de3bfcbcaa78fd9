package com.xx.reader.main.enjoycard.bean

import com.xx.reader.common.IgnoreProguard

/**
 * 类注释：购买按钮文本相关信息
 */
data class BuyButton(
    val priceFen: Long? = null,
    val discountPriceFen: Long? = null,
    val text: String? = null
) : IgnoreProguard()
