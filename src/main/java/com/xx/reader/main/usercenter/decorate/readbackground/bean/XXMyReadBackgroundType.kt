/*
 * One background category: a nullable numeric type with its display name.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.bean

import com.xx.reader.common.IgnoreProguard

class XXMyReadBackgroundType : IgnoreProguard() {
    var type: Int? = null
    var typeName: String? = null
}
