/*
 * Search response holding the match count, the offered sort options and the matched characters.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

class SearchResult : Serializable {
    var count: Int = 0
    var sort: List<SortType>? = null
    var list: List<SearchCharacter>? = null

    /**
     * One selectable sort option, given as a display name and a type code.
     */
    data class SortType(
        var name: String?,
        var type: Int
    ) : Serializable
}
