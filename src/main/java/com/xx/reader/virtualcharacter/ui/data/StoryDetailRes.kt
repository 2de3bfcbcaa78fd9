/*
 * Data class holding a story's text fields, all nullable and defaulting to null.
 */
package com.xx.reader.virtualcharacter.ui.data

import com.xx.reader.common.IgnoreProguard

data class StoryDetailRes(
    var title: String? = null,
    var content: String? = null,
    var hideSettings: String? = null,
    var prologue: String? = null
) : IgnoreProguard()
