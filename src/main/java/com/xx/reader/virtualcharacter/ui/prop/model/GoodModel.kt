/*
 * A shop good parsed from the goods list; goodsType, price, discountPrice and skuNum are what
 * PropBagView.setProDesc takes, where goodsType -1 marks a free package.
 */
package com.xx.reader.virtualcharacter.ui.prop.model

import java.io.Serializable

/**
 * One good of the dream shop list.
 */
class GoodModel : Serializable {
    var spuId: String? = null
    var goodsType: Int? = null
    var title: String? = null
    var desc: String? = null
    var logo: String? = null
    var largeLogo: String? = null
    var periodOfUse: String? = null
    var acqMethod: String? = null
    var effectiveDesc: String? = null
    var price: Int? = null
    var discountPrice: Int? = null
    var skuNum: Int? = null
}
