/*
 * The only member is a nested Data class holding one read-only text value.
 */
package com.xx.reader.newuser.exclusivepage.bean

import com.xx.reader.common.IgnoreProguard

class XXNewUserBuyBookStatusBean : IgnoreProguard() {

    class Data : IgnoreProguard() {

        var text: String? = null
            private set
    }
}
