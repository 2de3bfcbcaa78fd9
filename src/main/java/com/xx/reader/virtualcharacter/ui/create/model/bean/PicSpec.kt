package com.xx.reader.virtualcharacter.ui.create.model.bean

/**
 * Picture spec of a character image: none chosen yet, common (square) or HD (3:4).
 */
enum class PicSpec(val value: Int) {
    NONE(0),
    COMMON(1),
    HD(2)
}
