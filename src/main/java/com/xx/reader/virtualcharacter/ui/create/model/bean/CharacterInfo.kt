package com.xx.reader.virtualcharacter.ui.create.model.bean

import java.io.Serializable

/**
 * A character as loaded for editing, and as sent back by the edit requests (with the prop and HD
 * avatar of a new image).
 */
class CharacterInfo : Serializable {
    var characterId: Long = 0
    var avatar: String? = null
    var hdAvatar: String? = null
    var propId: String? = null
    var nickName: String? = null
    var sex: Int? = null
    var identity: String? = null
    var otherSetting: String? = null
    var referCelebrity: String? = null
    var prologue: String? = null
    var visible: Int? = null
    var dark: Int = 0
    var tagList: List<TagInfo>? = null
}
