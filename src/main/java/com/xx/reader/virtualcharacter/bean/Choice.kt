package com.xx.reader.virtualcharacter.bean

/** One reply option of a "change the words" list: its text, kind (1: rewritten by the user) and whether it is picked. */
class Choice : java.io.Serializable {
    var msg: String? = null
    var msgType: Int = 0
    var selected: Boolean = false
}
