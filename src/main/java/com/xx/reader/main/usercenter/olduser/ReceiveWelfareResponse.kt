/*
 * Nullable data holder for the reply to a welfare claim: a code plus two descriptions.
 */
package com.xx.reader.main.usercenter.olduser

import com.xx.reader.common.IgnoreProguard

class ReceiveWelfareResponse:IgnoreProguard() {
    var code:Int? = null
    var mainDesc:String? = null
    var sonDesc:String? = null
}
