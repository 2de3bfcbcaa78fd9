package com.xx.reader.virtualcharacter.ui.prop.model

import java.io.Serializable

/**
 * One purchasable package (sku) of a good.
 */
class GoodsModel : Serializable {
    var goodsId: Long? = null
    var title: String? = null
    var price: Int? = null
    var discountPrice: Int? = null
    var recMark: Boolean? = null
    var isSelect: Boolean? = null
}
