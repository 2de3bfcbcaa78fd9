/*
 * Adds to the page-state queries a loading toggle and a call that shows a possibly null result
 * response.
 */
package com.xx.reader.search

import com.xx.reader.search.model.SearchResultResponse

interface ISearchResult: IPageState {
    fun showLoading(show: Boolean)
    fun showResult(items: SearchResultResponse?)
}
