/*
 * Serializable holder for one story's details, its author, like and comment counts, and a list of
 * comments; any field never set stays null, 0 or false.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

class StoryDetail : Serializable {
    var characterIds: List<Long>? = null
    var title: String? = null
    var content: String? = null
    var specialContent: String? = null
    var storyId: Long = 0
    var createTime: String? = null
    var userInfo: StoryUser? = null
    var likeCount = 0
    var commentCount = 0
    var commentList: List<StoryComment>? = null
    var ugcId: String? = null
    /**
     * Several of these flags are Int fields defaulting to 0, while specialSwitch alone is a
     * Boolean.
     */
    var selfLike = 0
    var isOwner = 0 // 是否是自己
    var isCharacterOwner = 0 // 是否是出场人物作者
    var storyType = 0 // 短故事=1 长故事=2
    var auditStatus = 0
    var canEdit = 0
    var canTop = 0
    var isTop = 0
    var specialSwitch = false
    var qurl: String? = null
    var reportUrl: String? = null
}
