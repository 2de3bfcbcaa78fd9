/*
 * Wraps an optional list of notification messages, which may be null.
 */
package com.xx.reader.main.usercenter.mymsg.entity

import com.xx.reader.common.IgnoreProguard

class Data : IgnoreProguard() {
    val messageList: List<NotificationMsg>? = null
}
