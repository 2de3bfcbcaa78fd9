package com.xx.reader.virtualcharacter.ui.create.model.bean

import java.io.Serializable

/**
 * One character tag. Tags the user types in have tagId "0".
 */
data class TagInfo(
    val tagName: String? = null,
    val tagId: String? = null
) : Serializable
