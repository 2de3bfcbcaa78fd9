/*
 * Top-level page data holding a login flag and image, rule text, an optional ad, a task list, a
 * countdown and a welfare link, all nullable.
 */
package com.xx.reader.newuser.exclusivepage.bean

import com.xx.reader.common.IgnoreProguard

class NewUserExclusiveData : IgnoreProguard() {
    var isLogin: Int? = null
    var loginImgUrl: String? = null
    var rule: String? = null
    var ad: NewUserExclusiveAd? = null
    var task: MutableList<NewUserExclusiveTask>? = null
    var countdown: Long? = null
    var welfareUrl: String? = null
}
