package com.xx.reader.api.bean

/**
 * Ad slots of the book-end page: groups of ads, each with an id, title, image and target url.
 */
class BookEndPageAdvInfo {
    var code: Int? = null
    var data: List<AdGroup>? = null

    class AdGroup {
        var ads: List<Adv>? = null
    }

    class Adv {
        var id: Long? = null
        var title: String? = null
        var resourceUrl: String? = null
        var destUrl: String? = null
    }
}
