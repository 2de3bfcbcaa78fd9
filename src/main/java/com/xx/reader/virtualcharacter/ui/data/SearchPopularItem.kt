package com.xx.reader.virtualcharacter.ui.data

/**
 * One hot search word: its text, an optional icon and an optional qurl opened instead of a search.
 */
data class SearchPopularItem(
    val name: String? = null,
    val icon: String? = null,
    val qurl: String? = null
)
