package com.xx.reader.virtualcharacter.ui.create.model.bean

import java.io.Serializable

/**
 * Answer of the "my characters" list: the characters the user created, for choosing one to use a
 * prop on.
 */
class MyCharacterListResult : Serializable {
    var list: MutableList<MyCharacter>? = null

    class MyCharacter : Serializable {
        var characterId: String? = null
        var name: String? = null
        var headAvatar: String? = null
    }
}
