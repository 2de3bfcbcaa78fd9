package com.xx.reader.virtualcharacter.ui.create.model.bean

/**
 * Who may see a character; the ordinal is what the server and the radio tags use.
 */
enum class VisibleType {
    PUBLIC,
    PRIVATE
}
