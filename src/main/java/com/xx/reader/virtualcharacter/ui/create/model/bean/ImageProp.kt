package com.xx.reader.virtualcharacter.ui.create.model.bean

import com.xx.reader.virtualcharacter.ui.prop.model.PropModel
import java.io.Serializable

/**
 * The image prop of one picture spec: the prop the user holds (propId, empty when none) and the
 * goods (spuId) to buy one.
 */
class ImageProp : Serializable {
    var propId: String? = null
    var spuId: Long? = null
    var title: String? = null
    var desc: String? = null
    var logo: String? = null

    fun haveProp(): Boolean = !propId.isNullOrEmpty()

    /**
     * The held prop as the prop sheets show it; serviceType is the prop type (2 HD, 3 common).
     */
    fun convertPropModel(serviceType: Int): PropModel {
        return PropModel().also {
            it.propId = propId
            it.propType = serviceType
            it.title = title
            it.desc = desc
            it.logo = logo
            it.isSetImage = true
        }
    }
}
