/*
 * Wraps a character list reply: a status code, a message, and the characters under data.list.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

class CharacterListResponse : Serializable {
    var code = 0
    var msg: String? = null
    var data: Data? = null

    class Data : Serializable{
        var list: List<Character>? = null
    }
}
