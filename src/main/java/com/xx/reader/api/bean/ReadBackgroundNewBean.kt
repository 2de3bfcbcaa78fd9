/*
 * Holds four nullable strings, img, qurl, title and desc, in a Serializable IgnoreProguard
 * subclass.
 */
package com.xx.reader.api.bean

import com.xx.reader.common.IgnoreProguard
import java.io.Serializable

class ReadBackgroundNewBean : IgnoreProguard(), Serializable {

    var img: String? = null
    var qurl: String? = null
    var title: String? = null
    var desc: String? = null

}
