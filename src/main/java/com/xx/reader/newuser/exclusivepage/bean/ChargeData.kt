/*
 * Serializable holder of recharge offer values for one card; each property has a private setter,
 * so other code can read these values but never assign them.
 */
package com.xx.reader.newuser.exclusivepage.bean

import java.io.Serializable

class ChargeData : Serializable {

    var balanceCoin = 0
        private set

    var buyCode = 0
        private set

    var corner: Corner? = null
        private set

    var isFirstRecharge = 0
        private set

    var payCoin = 0
        private set

    var priceCoin = 0
        private set

    var title: String? = null
        private set
}
