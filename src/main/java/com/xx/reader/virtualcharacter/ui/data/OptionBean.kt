/*
 * One selectable option with a title, a selection flag and extra free text.
 */
package com.xx.reader.virtualcharacter.ui.data

data class OptionBean(
    val title: String?,
    var isSelected: Boolean = false,
    var otherText: String = ""
)
