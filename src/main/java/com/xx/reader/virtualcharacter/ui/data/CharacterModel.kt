/*
 * Carries a character's id, name and avatar, with self-creation kept as an integer.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

class CharacterModel : Serializable {
    var characterCreateYourSelf = 0

    var characterId: String? = null
    var characterName: String? = null
    var avatar: String? = null
}
