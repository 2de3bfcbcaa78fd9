/*
 * Wraps a response code, message and nested data holding a count and character list, all
 * Serializable.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

class MyCreatedCharacterResponse:Serializable{
    var code: Int = 0
    var data: MyCharacter? = null
    var msg: String? = null
    data class MyCharacter(
        var count: Int,
        var list: List<Character>? = null)
        : Serializable
}
