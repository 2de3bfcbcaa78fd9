/*
 * Holds one like list response in the same shape as the reply list: a code that stays -1 until
 * set, a msg, and nullable entries under data.
 */
package com.xx.reader.main.usercenter.mymsg.entity

import com.xx.reader.common.IgnoreProguard

/**
 * 消息中心点赞列表
 */
class XXMsgLikeResp : IgnoreProguard() {
    var code: Int = -1
    var msg: String? = null
    var data: LikeData? = null

    class LikeData : IgnoreProguard() {
        var likeMessageList: List<XXMsgCenterInteractResponse?>? = null
    }
}
