/*
 * Serializable data holder with a buy type, a chapter card id, and hint entries that each carry
 * text and a chapter list with prices. The nested classes are Serializable as well, because Java
 * serialization needs every referenced object to be.
 */
package com.xx.reader.chapter

import java.io.Serializable

class EnjoyCardRightsData : Serializable {
    var buyType: String? = null

    var hintList: List<HintList>? = null

    var chapterCard: ChapterCard? = null
    class ChapterCard: Serializable {
        var id: String? = null
    }
    class HintList: Serializable {
        val text: String? = null
        var chapterList: List<ChapterItem>? = null
    }

    class ChapterItem: Serializable {
        var ccid: String? = null
        var priceCoin: Int = 0
        var title: String? = null
        var priceStrikeout: Int = 0 //划线价
    }
}
