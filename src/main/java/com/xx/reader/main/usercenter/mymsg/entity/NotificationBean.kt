/*
 * Holds a code, a message and a Data payload, all null by default.
 */
package com.xx.reader.main.usercenter.mymsg.entity

import com.xx.reader.common.IgnoreProguard

class NotificationBean : IgnoreProguard() {
    var code: Int? = null
    var data: Data? = null
        /**
         * Only this class can assign data; other code reads it.
         */
        private set
    var msg: String? = null
}
