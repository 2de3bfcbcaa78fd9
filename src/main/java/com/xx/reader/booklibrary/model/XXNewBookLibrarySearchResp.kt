/*
 * Declares value holders for a book library search response: the outer holder's data field carries
 * listed books, a recommendation group, tag entries and four filter lists, all typed as Filter. No
 * field has a default, so every value must be supplied at construction.
 */
package com.xx.reader.booklibrary.model

import com.xx.reader.common.IgnoreProguard

/**
 * data is a var, so the whole payload can be replaced after construction, while every nested class
 * exposes only val fields.
 */
class XXNewBookLibrarySearchResp(
    var data: XXNewBookLibrarySearchData
) : IgnoreProguard(){

    data class XXNewBookLibrarySearchData(
        val book: Book,
        val recommendBook: RecommendBook,
        val tagInfoList: List<TagInfo>,
        val finishFilter: List<Filter>,
        val payFilter: List<Filter>,
        val sortFilter: List<Filter>,
        val wordCountFilter: List<Filter>,
    ) : IgnoreProguard()

    data class Book(
        val bookList: List<BookX>,
        val desc: String
    ) : IgnoreProguard()

    /**
     * As a data class, Filter compares by all three fields, so two entries sharing name and type
     * but differing in requestType are unequal.
     */
    data class Filter(
        val name: String,
        val type: Long,
        val requestType: String
    ) : IgnoreProguard()

    data class FinishFilter(
        val name: String,
        val type: Long
    ) : IgnoreProguard()

    data class PayFilter(
        val name: String,
        val type: Int
    ) : IgnoreProguard()

    data class SortFilter(
        val name: String,
        val type: Long
    ) : IgnoreProguard()

    data class WordCountFilter(
        val name: String,
        val type: Long
    ) : IgnoreProguard()

    data class RecommendBook(
        val name: String,
        val bookList: List<RecommendBookX>
    ) : IgnoreProguard()

    data class TagInfo(
        val name: String,
        val tagId: Long
    ) : IgnoreProguard()

    /**
     * BookX and RecommendBookX declare identical fields but are distinct types, so one cannot be
     * passed where the other is expected.
     */
    data class BookX(
        val cbid: Long,
        val desc: String,
        val qurl: String,
        val summary: String,
        val title: String
    ) : IgnoreProguard()

    data class RecommendBookX(
        val cbid: Long,
        val desc: String,
        val qurl: String,
        val summary: String,
        val title: String
    ) : IgnoreProguard()
}
