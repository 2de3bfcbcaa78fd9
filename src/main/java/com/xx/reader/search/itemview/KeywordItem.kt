/*
 * Shows one search suggestion as a single text row with the search key highlighted in its title.
 * Tapping the row writes this match into pendingData of the activity-scoped XXSearchViewModel and
 * reports the click to EventTrackAgent. On every bind, the row view is also passed to
 * SearchStatistics.statBookClick together with the key, the page name, and the match's id and
 * statparams.
 */
package com.xx.reader.search.itemview

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.search.SearchUtil
import com.xx.reader.search.XXSearchViewModel
import com.xx.reader.search.handler.SearchStatistics
import com.xx.reader.search.model.SearchSuggestionResponse

class KeywordItem(match: SearchSuggestionResponse.MatchCase, private val key: String) :
    BaseCommonViewBindItem<SearchSuggestionResponse.MatchCase>(match) {

    override fun getLayoutId() = R.layout.xx_search_item_text

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        holder.setText(
            R.id.tv_title,
            SearchUtil.highlightKeyword(
                this.data.title,
                key,
                activity
            )
        )
        // Because of the ?.apply, a layout without tv_title gets no click listener, and
        // statBookClick then receives null as its view.
        val titleView = holder.getView<View>(R.id.tv_title)?.apply {
            this.setOnClickListener {
                openSearchKeyword(activity, this@KeywordItem, it)
            }
        }
        SearchStatistics.getInstance().statBookClick(
            titleView,
            key,
            "search_associate_page",
            "29798",
            this.data.id,
            this.data.statparams
        )
        return true
    }

    private fun openSearchKeyword(
        activity: FragmentActivity,
        item: KeywordItem,
        view: View
    ) {
        // ViewModelProvider(activity) gives back the instance scoped to the activity, so every
        // item in that activity writes to the same pendingData.
        ViewModelProvider(activity).get(XXSearchViewModel::class.java).pendingData.value =
            item.data
        EventTrackAgent.onClick(view)
    }

}
