package com.xx.reader.virtualcharacter.ui.create.model.bean

import java.io.Serializable

/**
 * The form fields sent to the pre-create check before the prologue step.
 */
class CharacterPreCreate : Serializable {
    var nickName: String? = null
    var identity: String? = null
    var otherSetting: String? = null
    var referCelebrity: String? = null
    var sex: Int? = null
    var dark: Int = 0
    var tagList: List<TagInfo>? = null
}
