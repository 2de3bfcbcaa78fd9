/*
 * Serializable holder of one optional text value, readable but not assignable outside.
 */
package com.xx.reader.newuser.exclusivepage.bean

import java.io.Serializable

class Corner : Serializable {

    var text: String? = null
        private set
}
