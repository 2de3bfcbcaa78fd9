/*
 * Carries the purchase outcome, an expiry defaulting to 0 and optional gifts; EnjoyCardGift is
 * Serializable too, so giftList can serialize.
 */
package com.xx.reader.main.enjoycard.bean

import java.io.Serializable

class EnjoyCardPurchaseResult : Serializable {
    var expries: Long = 0
    var giftList: List<EnjoyCardGift>? = null

    data class EnjoyCardGift(
        var title: String? = null,
        var subTitle: String? = null,
        var imgUrl: String? = null
    ) : Serializable

}
