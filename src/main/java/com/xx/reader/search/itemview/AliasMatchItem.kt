package com.xx.reader.search.itemview

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.search.SearchUtil
import com.xx.reader.search.XXSearchViewModel
import com.xx.reader.search.model.SearchSuggestionResponse

/**
 * A suggestion row for a match found by its alias (a book also known under another name). The key
 * is the typed text, highlighted inside the title; inShelf tells that a book on the shelf carries
 * this title. Picking the row hands the match to the search page like a keyword row does.
 */
class AliasMatchItem(
    match: SearchSuggestionResponse.MatchCase,
    private val key: String,
    val inShelf: Boolean
) : BaseCommonViewBindItem<SearchSuggestionResponse.MatchCase>(match) {

    fun getMatch(): SearchSuggestionResponse.MatchCase = data

    override fun getLayoutId() = R.layout.xx_search_item_text

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        holder.setText(R.id.tv_title, SearchUtil.highlightKeyword(data.title, key, activity))
        holder.getView<android.view.View>(R.id.tv_title)?.setOnClickListener {
            ViewModelProvider(activity).get(XXSearchViewModel::class.java).pendingData.value = data
            EventTrackAgent.onClick(it)
        }
        return true
    }
}
