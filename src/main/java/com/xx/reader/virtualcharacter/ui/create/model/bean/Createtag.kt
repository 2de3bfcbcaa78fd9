package com.xx.reader.virtualcharacter.ui.create.model.bean

import java.io.Serializable

/**
 * Answer of the tag list request: the tag groups and the limits of the picker (how many tags may
 * be chosen, how long a typed tag may be).
 */
data class Createtag(
    val tagTypeList: List<TagType>? = null,
    val tagMaxLimit: Int? = null,
    val tagWordCountLimit: Int? = null
) : Serializable
