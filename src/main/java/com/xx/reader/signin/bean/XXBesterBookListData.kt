/*
 * A plain mutable holder for one book entry, with all fields nullable and null by default.
 */
package com.xx.reader.signin.bean

import com.xx.reader.common.IgnoreProguard

class XXBesterBookListData : IgnoreProguard() {
    var cbid: String? = null
    var title: String? = null
    var intro: String? = null
    var reason: String? = null
}
