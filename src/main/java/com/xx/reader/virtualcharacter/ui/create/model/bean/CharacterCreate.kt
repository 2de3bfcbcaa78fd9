package com.xx.reader.virtualcharacter.ui.create.model.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Everything the create request sends: the image (common and HD), visibility, the prop used for
 * the HD image, the prologue and the form fields.
 */
@Parcelize
data class CharacterCreate(
    var avatar: String? = null,
    var visible: Int? = null,
    var prologue: String? = null,
    var propId: String? = null,
    var hdPicUrl: String? = null,
    var nickName: String? = null,
    var identity: String? = null,
    var otherSetting: String? = null,
    var referCelebrity: String? = null,
    var sex: Int? = null,
    var dark: Int = 0,
    var tagList: List<TagInfo>? = null
) : Parcelable
