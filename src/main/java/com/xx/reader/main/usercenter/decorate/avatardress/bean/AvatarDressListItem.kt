/*
 * Data holder for one avatar dress, with every field nullable and null until set. The list
 * fragment gathers these from each loaded page into one merged list item, and onClickDress passes
 * one to the parent fragment's bottom container.
 */
package com.xx.reader.main.usercenter.decorate.avatardress.bean

import com.xx.reader.common.IgnoreProguard

class AvatarDressListItem  : IgnoreProguard() {
    var activityEndTime: Long? = null
    var activityStartTime: Long? = null
    var activityStatus: Int? = null
    var activityUrl: String? = null

    var dressDesc: String? = null
    var dressId: Long? = null
    var dressName: String? = null
    var dressStatusDesc: String? = null
    var dressUrl: String? = null

    var num: Int? = null
    var type: Int? = null
    var userDressId: Long? = null
    var userStatus: Int? = null

    var validityEndTime: Long? = null
    var validityStartTime: Long? = null
    var validityStatus: Int? = null

}
