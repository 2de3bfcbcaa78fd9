package com.xx.reader.main.enjoycard.bean

import com.google.gson.annotations.SerializedName
import com.xx.reader.common.IgnoreProguard

/**
 *  类注释：购买相关信息
 */
data class Buy(
    val button: BuyButton? = null,
    val agreement: Agreement? = null,
    @SerializedName("coupon")
    val discountCoupon: DiscountCoupon? = null,
    val gift: Gift? = null
) : IgnoreProguard()
