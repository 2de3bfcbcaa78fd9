/*
 * Data for one bubble barrage; giftUrl and ticketCount default to null, and heartCount defaults to
 * 0.
 */
package com.qq.reader.rewardvote.model

data class RVBubbleBarrageItemModel(
    var userIcon: String,
    var userName: String,
    var content: String,
    var giftUrl: String? = null,
    var isOwner: Boolean,
    var ticketCount: Int? = null,
    var heartCount: Int? = 0
)
