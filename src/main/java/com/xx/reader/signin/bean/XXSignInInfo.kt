/*
 * Nullable sign-in fields; status and readTime are Int?, so a missing value stays null rather than
 * 0.
 */
package com.xx.reader.signin.bean

import com.xx.reader.common.IgnoreProguard

class XXSignInInfo : IgnoreProguard() {
    var status: Int? = null
    var earnPoints: String? = null
    var readTime: Int? = null
    var qurl: String? = null
}
