/*
 * Nullable data holder for an old-user welfare reply, where infos lists the individual Welfare
 * entries.
 */
package com.xx.reader.main.usercenter.olduser

import com.xx.reader.common.IgnoreProguard

class OldUserWelfareResponse: IgnoreProguard() {
    var joinTime:String? = null
    var days:Int? = null
    var infos:List<Welfare>? = null
    var oldFan:Int? = null
    var isFirstSave:Int? = null
    var hasGetAll:Int? = null
}
