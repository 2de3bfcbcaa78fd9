/*
 * Describes one notification with only nullable fields. An aggregated message nests its grouped
 * notifications, of this same type, in aggregativeList.
 */
package com.xx.reader.main.usercenter.mymsg.entity

import com.xx.reader.common.IgnoreProguard

class NotificationMsg : IgnoreProguard() {
    val title: String? = null
    val content: String? = null
    val createTime: Long? = null
    val iconUrl: String? = null
    val qurl: String? = null
    val messageId: String? = null
    val type: Int? = null
    val aggregative: Boolean? = null
    val aggregativeList: List<NotificationMsg>? = null
    val cbid:String? = null
}
