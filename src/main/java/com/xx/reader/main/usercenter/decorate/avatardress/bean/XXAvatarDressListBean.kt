package com.xx.reader.main.usercenter.decorate.avatardress.bean

import com.xx.reader.common.IgnoreProguard

/**
 * Same code/data/msg shape as the other responses, and every field is nullable.
 */
class XXAvatarDressListBean : IgnoreProguard() {

    var code: Int? = null
    var data: AvatarDressListData? = null
    var msg: String? = null

}
