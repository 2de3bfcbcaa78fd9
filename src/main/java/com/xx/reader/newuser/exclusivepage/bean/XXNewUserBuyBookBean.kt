/*
 * Serializable card data pairing a payment type with optional free and charge blocks, none of
 * which can be assigned from outside.
 */
package com.xx.reader.newuser.exclusivepage.bean

import java.io.Serializable

/**
 * 新人专享按书购付费挽留卡片 data
 */
class XXNewUserBuyBookBean : Serializable {

    var payType = 0
        private set

    var freeData: FreeData? = null
        private set

    var chargeData: ChargeData? = null
        private set
}
