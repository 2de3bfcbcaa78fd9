/*
 * Serializable post payload with parent and root ids, a type, a resource id and a reply level, its
 * content given as a list of units.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

class UgcPostData : Serializable {

    var parentUgcId: String? = null
    var rootUgcId: String? = null
    var ugcType: Int = 0
    var resourceId: String? = null
    var replyLevel: Int = 0
    var contextUnitList: List<ContextUnit>? = null

    /**
     * Each unit carries text, an extend string, an optional image and an order value.
     */
    class ContextUnit : Serializable {

        var type: Int = 0
        var context: String? = null
        var extend: String? = null
        var image: Image? = null
        var order: Int = 0
    }

    /**
     * Width and height stay 0 when unset.
     */
    class Image : Serializable {

        var imageUrl: String? = null
        var width: Int = 0
        var height: Int = 0
    }
}
