package com.xx.reader.virtualcharacter.ui.create.model.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the image screen (SetCharacterImageActivity) is opened for: the current gender, where it was
 * opened from, the character being edited, the picture spec asked for, and whether it sets the
 * user's own image (answered to a JS callback) instead of a character's.
 */
@Parcelize
data class SetImageBean(
    val gender: Int? = null,
    val fromType: Int? = null,
    val characterId: Long? = null,
    val assignPicSpec: Int? = null,
    val existImage: Boolean = false,
    val isEditCharacter: Boolean = false,
    val isSetMyImage: Boolean = false,
    val jsCallbackMethod: String? = null
) : Parcelable {
    /** A spec other than NONE was asked for, so it is kept even after the prop info arrives. */
    val isAssignPicSpec: Boolean
        get() = assignPicSpec != null && assignPicSpec != PicSpec.NONE.value
}
