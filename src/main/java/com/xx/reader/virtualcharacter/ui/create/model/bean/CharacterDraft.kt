package com.xx.reader.virtualcharacter.ui.create.model.bean

import java.io.Serializable

/**
 * Local draft of the create form. sex and visible are -1 when nothing was checked.
 */
data class CharacterDraft(
    val nickName: String? = null,
    val sex: Int = -1,
    val identity: String? = null,
    val otherSetting: String? = null,
    val referCelebrity: String? = null,
    val visible: Int = -1,
    val tagList: List<TagInfo>? = null,
    val avatar: String? = null,
    val hdPicUrl: String? = null
) : Serializable
