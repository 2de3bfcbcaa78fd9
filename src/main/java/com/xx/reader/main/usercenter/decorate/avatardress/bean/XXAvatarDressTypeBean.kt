/*
 * Wraps a nullable list of AvatarDressType under typeList.
 */
package com.xx.reader.main.usercenter.decorate.avatardress.bean

import com.xx.reader.common.IgnoreProguard

class XXAvatarDressTypeBean : IgnoreProguard() {
    var typeList: List<AvatarDressType>? = null
}
