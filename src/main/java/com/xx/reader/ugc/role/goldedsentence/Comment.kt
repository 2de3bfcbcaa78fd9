/*
 * Holds one comment as mutable fields: its content, images, timestamps, counts, the posting user
 * and any role interaction.
 */
package com.xx.reader.ugc.role.goldedsentence

import com.xx.reader.common.IgnoreProguard

class Comment : IgnoreProguard() {
    var auditStatus: Boolean? = null
    var content: String? = null
    var createTime: Long? = null
    /**
     * Unlike the other fields, floor and both counts start at 0 and selfLike at false.
     */
    var floor: Int = 0
    var images: List<Image>? = null
    var ipInfo: String? = null
    var likeCount: Int = 0
    var replyCount: Int = 0
    var resourceId: Long? = null
    var roleInteract: RoleInteract? = null
    var selfLike: Boolean = false
    var ugcId: String? = null
    var updateTime: Long? = null
    var user: User? = null
}
