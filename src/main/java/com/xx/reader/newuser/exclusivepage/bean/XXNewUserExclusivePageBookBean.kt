/*
 * Wraps a code and message with a NewUserExclusivePageBookData payload, all null by default.
 */
package com.xx.reader.newuser.exclusivepage.bean

import com.xx.reader.common.IgnoreProguard

class XXNewUserExclusivePageBookBean : IgnoreProguard() {
    var code: Int? = null
    var msg: String? = null
    var data: NewUserExclusivePageBookData? = null

}
