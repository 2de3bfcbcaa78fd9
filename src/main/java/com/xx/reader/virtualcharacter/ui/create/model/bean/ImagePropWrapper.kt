package com.xx.reader.virtualcharacter.ui.create.model.bean

import java.io.Serializable

/**
 * Prop info of one picture spec (type is the PicSpec value): the prop, or a privilege that makes
 * the spec free.
 */
class ImagePropWrapper : Serializable {
    var type: Int? = null
    var item: ImageProp? = null
    var privilege: Boolean = false

    fun existPrivilege(): Boolean = privilege
}
