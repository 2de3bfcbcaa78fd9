/*
 * Holds a nullable list of background categories, null until set.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.bean

import com.xx.reader.common.IgnoreProguard

class XXMyReadBackgroundTypeBean : IgnoreProguard() {
    var typeList: List<XXMyReadBackgroundType>? = null
}
