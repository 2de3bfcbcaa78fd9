/*
 * Wraps a code and message with a NewUserExclusiveData payload, each null until set.
 */
package com.xx.reader.newuser.exclusivepage.bean

import com.xx.reader.common.IgnoreProguard

class XXNewUserExclusivePageBean : IgnoreProguard() {
    var code: Int? = null
    var msg: String? = null
    var data: NewUserExclusiveData? = null
}
