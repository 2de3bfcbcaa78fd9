/*
 * Wraps a nested book record with payment type, price and exchange status, which all default to
 * zero.
 */
package com.xx.reader.newuser.exclusivepage.bean

import com.xx.reader.common.IgnoreProguard

class NewUserExclusiveArbitraryBook : IgnoreProguard() {
    var payType = 0
    var price = 0
    var exchangeStatus = 0
    var exchangeText: String? = null
    var info: NewUserExclusiveBook? = null
}
