package com.xx.reader.virtualcharacter.ui.create.model.bean

import java.io.Serializable

/**
 * Answer of a (pre-)create or (pre-)edit request: the checked character, and a tip (for example
 * that the edit waits for review).
 */
class CharacterSaveResult : Serializable {
    var item: Item? = null
    var desc: String? = null

    class Item : Serializable {
        var characterId: Long = 0
        var nickName: String? = null
        var avatar: String? = null
        var identity: String? = null
        var otherSetting: String? = null
        /** The edit changed the identity or other setting, which must be confirmed. */
        var isEditIdentityOrOtherSetting: Boolean? = null
    }
}
