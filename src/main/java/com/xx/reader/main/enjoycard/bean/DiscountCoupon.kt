package com.xx.reader.main.enjoycard.bean

import com.xx.reader.common.IgnoreProguard

/**
 * 类注释： 促销券相关信息
 */
data class DiscountCoupon(
    val isShowAnimate: Int? = null, //促销券是否需要出现
    val id: String? = null, //促销券id
    val discountFen: Long? = null, //折扣金额
    val countDown: Long? = null,//倒计时时间
) : IgnoreProguard()
