/*
 * A prop the user owns, or a shop good shown in the detail sheet, held as mutable fields: the
 * nullable ones stay null and the Boolean flags stay false unless the server answer sets them;
 * DreamEnergy lists it under both myDreamEnergy and myProps.
 */
package com.xx.reader.virtualcharacter.ui.prop.model

import java.io.Serializable

/**
 * One prop the user owns (or a shop good shown in the detail sheet).
 */
class PropModel : Serializable {
    var propId: String? = null
    var goodsType: Int? = null
    var propType: Int? = null
    var title: String? = null
    var desc: String? = null
    var logo: String? = null
    var largeLogo: String? = null
    var timeLabel: String? = null
    var periodOfTime: String? = null
    var periodTag: Boolean = false
    var periodOfUse: String? = null
    var acqMethod: String? = null
    var effectiveDesc: String? = null
    var inUse: Boolean = false
    var isNoLimitDate: Boolean = false
    var isFreePackage: Boolean = false
    var isInValid: Boolean = false
    var isSetImage: Boolean = false
    var qurl: String? = null
    var usedNum: Int? = null
    var allNum: Int? = null
}
