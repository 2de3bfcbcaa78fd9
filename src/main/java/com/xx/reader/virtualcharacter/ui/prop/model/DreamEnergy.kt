package com.xx.reader.virtualcharacter.ui.prop.model

import java.io.Serializable

/**
 * Answer of the dream energy / props list: the user's props, the shop's goods and the header texts.
 */
class DreamEnergy : Serializable {
    var redDot: Boolean? = null
    var orderDetailUrl: String? = null
    var myDreamEnergyText: String? = null
    var myDreamEnergy: MutableList<PropModel>? = null
    var myProps: MyProps? = null
    var product: Product? = null

    class MyProps : Serializable {
        var props: MutableList<PropModel>? = null
    }

    class Product : Serializable {
        var goods: MutableList<GoodModel>? = null
    }
}
