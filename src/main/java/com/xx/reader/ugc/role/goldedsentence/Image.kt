/*
 * Holds one image's URL plus its height and width.
 */
package com.xx.reader.ugc.role.goldedsentence

import com.xx.reader.common.IgnoreProguard

class Image : IgnoreProguard() {
    var height: Long? = null
    var imgurl: String? = null
    var width: Long? = null
}
