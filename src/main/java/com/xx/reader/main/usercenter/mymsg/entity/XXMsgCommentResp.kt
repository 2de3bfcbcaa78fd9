/*
 * Holds one reply list response: a code that stays -1 until set, a msg, and data whose list
 * entries may each be null.
 */
package com.xx.reader.main.usercenter.mymsg.entity

import com.xx.reader.common.IgnoreProguard

/**
 * 消息中心回复列表
 */
class XXMsgCommentResp : IgnoreProguard() {
    var code: Int = -1
    var msg: String? = null
    var data: CommentData? = null

    class CommentData : IgnoreProguard() {
        var commentMessageList: List<XXMsgCenterInteractResponse?>? = null
    }
}
