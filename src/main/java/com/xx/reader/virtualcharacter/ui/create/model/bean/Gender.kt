package com.xx.reader.virtualcharacter.ui.create.model.bean

/**
 * Character gender. The ordinal is what the server and the radio tags use; value is the label shown.
 */
enum class Gender(val value: String) {
    MALE("男"),
    FEMALE("女"),
    GENDERLESS("无性别")
}
