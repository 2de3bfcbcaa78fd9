/*
 * Wraps the author home page answer; code stays -1 until set.
 */
package com.xx.reader.author

import com.xx.reader.common.IgnoreProguard

/**
 * 作者主页接口返回
 */
class XXAuthorHomePageBean : IgnoreProguard() {
    var code: Int = -1
    var msg: String? = null
    var data: XXAuthorHomePageDataBean? = null
}
