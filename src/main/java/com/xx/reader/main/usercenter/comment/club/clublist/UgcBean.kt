/*
 * Holds one user-generated post or reply entry; each field stays null unless it is filled, except
 * extend, which starts with a non-null default string.
 */
package com.xx.reader.main.usercenter.comment.club.clublist

import com.xx.reader.common.IgnoreProguard

class UgcBean : IgnoreProguard() {

    var content : String? = null
    var title : String? = null
    var commentId: String? = null
    var postId: String? = null
    var createTime : Long? = null
    var replyId : String? = null
    var cbid: String? = null
    var replyCount: Int? = null
    var extend: String? = "测试账号"
    var likeCount: Int? = null
    var replyLevel: Int? = null

}
