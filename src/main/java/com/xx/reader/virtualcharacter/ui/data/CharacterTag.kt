/*
 * Describes one tag as an immutable value; equality compares type, name and id.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

data class CharacterTag(val tagType: Int, val tagName: String? = null, val tagId: String? = null) :
    Serializable
