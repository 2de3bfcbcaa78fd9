package com.xx.reader.virtualcharacter.ui.create.model.bean

import java.io.Serializable

/**
 * A group of tags with its title, as the tag picker shows it.
 */
data class TagType(
    val tagTypeName: String? = null,
    val tagList: List<TagInfo>? = null
) : Serializable
