/*
 * Carries purchase confirmation amounts, with each price, pay and discount given in both fen and
 * coin; numeric fields default to 0.
 */
package com.xx.reader.main.enjoycard.bean

import java.io.Serializable

class EnjoyCardPurchaseConfirm : Serializable {
    var couponId: String? = null
    var payFen: Long = 0
    var payCoin: Long = 0
    var priceFen: Long = 0
    var priceCoin: Long = 0
    var discountFen: Long = 0
    var discountCoin: Long = 0
    var balanceCoin: Long = 0
    var buyCode: Int = 0
    var giftType: Int = 0
}
