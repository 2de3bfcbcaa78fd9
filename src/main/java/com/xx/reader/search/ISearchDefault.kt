/*
 * Adds to the page-state queries the calls a default search page needs: showing history and
 * recommendations, either of which may be null, and setting one item click listener.
 */
package com.xx.reader.search

import android.view.View
import com.qq.reader.module.bookstore.search.SearchHistory
import com.xx.reader.search.model.SearchRecommendResponse

interface ISearchDefault: IPageState {
    fun showSearchHistory(list: List<SearchHistory>?)
    fun showRecommend(response: SearchRecommendResponse?)
    fun setItemClickListener(listener: View.OnClickListener)
}
