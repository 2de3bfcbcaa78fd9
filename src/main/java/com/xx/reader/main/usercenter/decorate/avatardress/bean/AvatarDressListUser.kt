/*
 * Data holder for user-side dress data, with every field nullable and null until set. Besides the
 * dress fields it shares with AvatarDressListItem, it carries scoreUrl, avatarUrl and
 * userScoreNum. The list fragment hands it to XXAvatarDressFragment through
 * setAvatarDressListUser.
 */
package com.xx.reader.main.usercenter.decorate.avatardress.bean

import com.xx.reader.common.IgnoreProguard

class AvatarDressListUser : IgnoreProguard() {
    var scoreUrl: String? = null
    var avatarUrl: String? = null

    var activityEndTime: Long? = null
    var activityStartTime: Long? = null
    var activityStatus: Int? = null

    var dressDesc: String? = null

    var dressId: Long? = null
    var dressName: String? = null
    var dressUrl: String? = null
    var num: Int? = null
    var type: Int? = null
    var userDressId: Long? = null

    var userStatus: Int? = null
    var userScoreNum: Int? = null

    var validityEndTime: Long? = null
    var validityStartTime: Long? = null
    var validityStatus: Int? = null
}
