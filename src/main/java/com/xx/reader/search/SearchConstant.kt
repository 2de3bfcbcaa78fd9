package com.xx.reader.search

/**
 * The search result cards' types ("cardtype" of each card in the result and recommend lists), as
 * XXSearchResultViewBindBuilder tells them apart.
 */
object SearchConstant {
    /** A book. */
    const val CARD_TYPE_BOOK = 0

    /** An author. */
    const val CARD_TYPE_AUTHOR = 4

    /** A subject list (shown as a book list). */
    const val CARD_TYPE_SUBJECT_LIST = 6

    /** A space between cards. */
    const val CARD_TYPE_SPACE = 8

    /** A book of the second kind (shown as a book). */
    const val CARD_TYPE_BOOK_SECONDARY = 10

    /** A book list. */
    const val CARD_TYPE_BOOK_LIST = 13

    /** An activity: a banner, or (type "activity") a page that the search opens. */
    const val CARD_TYPE_ACTIVITY = 15
}
