/*
 * Story-creation request carrying the draft's four text fields plus storyId and characterId, all
 * nullable and mutable.
 */
package com.xx.reader.virtualcharacter.ui.data

import com.xx.reader.common.IgnoreProguard

data class CreateStoryReq(
    var storyId: String? = null,
    var characterId: String? = null,
    var title:String? = null,
    var content: String? = null,
    var hideSettings: String? = null,
    var prologue: String? = null
) : IgnoreProguard()
