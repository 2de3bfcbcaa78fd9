package com.xx.reader.virtualcharacter.ui.create.model.bean

import java.io.Serializable

/**
 * The styles of one gender (genderType is the Gender ordinal).
 */
class ImageStyleWrap : Serializable {
    var genderType: Int = 0
    var styleDetailList: List<ImageStyle>? = null
}
