/*
 * Describes one welfare entry, and convertX5Type maps its welfareType code onto the X5 type ids.
 */
package com.xx.reader.main.usercenter.olduser

import com.xx.reader.common.IgnoreProguard

class Welfare:IgnoreProguard() {
    var welfareType:Int? = null
    var welfareDesc:String? = null
    var url:String? = null
    var sonDesc:String? = null
    var hasGet:Int? = null

    //将福利类型转换为X5类型id
    fun convertX5Type() = when(welfareType) {
        // For example, welfareType 4 (badge) gives 1 and 1 (coin) gives 2, while null,
        // LIMITED_FREE and any other value give 0.
        XX_HONOR_BADGE-> 1
        XX_COIN_WELFARE-> 2
        XX_TICKET_WELFARE-> 3
        XX_FIRST_CHARGE-> 4
        else -> 0
    }

    companion object {
        const val XX_COIN_WELFARE = 1    // 阅书币
        const val XX_TICKET_WELFARE = 2  // 月票
        const val XX_FIRST_CHARGE = 3    // 首包
        const val XX_HONOR_BADGE = 4    // 勋章
        const val LIMITED_FREE = 5
    }
}
