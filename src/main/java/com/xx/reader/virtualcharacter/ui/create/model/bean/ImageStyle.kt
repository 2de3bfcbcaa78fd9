package com.xx.reader.virtualcharacter.ui.create.model.bean

import java.io.Serializable

/**
 * One drawing style offered for a gender.
 */
class ImageStyle : Serializable {
    var styleId: String? = null
    var styleName: String? = null
    var styleImage: String? = null
}
