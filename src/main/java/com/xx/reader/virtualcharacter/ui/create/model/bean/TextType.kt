package com.xx.reader.virtualcharacter.ui.create.model.bean

/**
 * Kind of text the server generates for the character form; value is sent as the request type.
 */
enum class TextType(val value: Int) {
    IDENTITY(1),
    OTHER_SETTING(2),
    PROLOGUE(3),
    IMAGE_DESC(4),
    IMAGE_STYLE(5)
}
