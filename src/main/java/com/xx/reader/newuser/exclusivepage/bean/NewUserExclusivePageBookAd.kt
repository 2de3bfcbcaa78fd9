/*
 * Holds one ad's id, destination URL and resource URL, each nullable.
 */
package com.xx.reader.newuser.exclusivepage.bean

import com.xx.reader.common.IgnoreProguard

class NewUserExclusivePageBookAd : IgnoreProguard() {
    var id: Int? = null
    var destUrl: String? = null
    var resourceUrl: String? = null
}
