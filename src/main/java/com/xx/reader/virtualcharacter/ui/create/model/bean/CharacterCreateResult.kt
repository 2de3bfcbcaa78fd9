/*
 * Gson-mapped result of creating a character, holding the id read from "cid".
 */
package com.xx.reader.virtualcharacter.ui.create.model.bean

import com.google.gson.annotations.SerializedName
import com.xx.reader.common.IgnoreProguard

data class CharacterCreateResult(
    @SerializedName("cid")
    val characterId: String
) : IgnoreProguard()
