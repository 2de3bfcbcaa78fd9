package com.xx.reader.virtualcharacter.ui.prop.model

import java.io.Serializable

/**
 * Detail of a good (spu) with its packages, as the purchase sheet shows it.
 */
class GoodDetailModel : Serializable {
    var title: String? = null
    var desc: String? = null
    var logo: String? = null
    var validityPeriod: String? = null
    var goodsList: List<GoodsModel>? = null
    var canBuy: Boolean? = null
    var buyButtonText: String? = null
    var restrictedNum: Int? = null
    var restrictedDescription: String? = null
    var balance: Int? = null
}
