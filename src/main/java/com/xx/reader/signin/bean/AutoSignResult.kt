/*
 * A mutable Serializable holder: level defaults to 0 and every text field and qurl default to
 * null.
 */
package com.xx.reader.signin.bean

import java.io.Serializable

class AutoSignResult : Serializable {
    var level = 0
    var levelText: String? = null
    var continuousText: String? = null
    var experienceText: String? = null
    var qurl: String? = null
    var title: String? = null
    var subTitle: String? = null
    var extendTitle: String? = null
}
