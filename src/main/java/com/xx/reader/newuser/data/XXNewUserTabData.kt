/*
 * Wraps an optional XXNewUserTabShow holding the tab's selected and unselected images.
 */
package com.xx.reader.newuser.data

import com.xx.reader.common.IgnoreProguard

class XXNewUserTabData : IgnoreProguard() {
    var show: XXNewUserTabShow? = null
}
