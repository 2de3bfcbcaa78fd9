package com.xx.reader.main.usercenter.decorate.avatardress.bean

import com.xx.reader.common.IgnoreProguard

/**
 * type is a nullable Int, so check it before comparing as a number.
 */
class AvatarDressType : IgnoreProguard() {

    var type: Int? = null
    var typeName: String? = null
}
