/*
 * Holds one character as read from JSON, with statistics kept as raw text by a Gson adapter. It is
 * open so it can be subclassed and Serializable so it can go through Java object streams.
 */
package com.xx.reader.virtualcharacter.ui.data

import com.google.gson.annotations.JsonAdapter
import com.xx.reader.common.bean.GSONToStringDeserialize
import java.io.Serializable

open class Character : Serializable {
    var characterId: String? = null
    var name: String? = null
    var qurl: String? = null
    var chatUserCount = 0
    var avatar: String? = null
    var identity: String? = null
    var gender = 0
    var otherSetting: String? = null
    var createBySelf = false
    var owner: Owner? = null

    var tagList: MutableList<CharacterTag>? = null

    /**
     * 排序
     */
    var curSort: Int? = null

    /**
     * 当前选择的标签id
     */
    var curTag: String? = null

    /**
     *  统计参数，这里不再解析，直接字符串使用
     */
    @JsonAdapter(GSONToStringDeserialize::class)
    var statParams: String? = null

    /**
     * Starts at 0 unlike the other nullable fields, so an unset memory count reads as 0.
     */
    var memoryCount: Int? = 0
}
