/*
 * Serializable holder of an optional title and subtitle, both read-only outside this class.
 */
package com.xx.reader.newuser.exclusivepage.bean

import java.io.Serializable

class FreeData : Serializable {

    var subTitle: String? = null
        private set

    var title: String? = null
        private set
}
