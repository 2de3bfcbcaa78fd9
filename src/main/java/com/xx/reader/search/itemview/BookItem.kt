/*
 * Binds one result book, and returns false without touching the views when data is null. The title
 * and author both pass through highlightKeyword with the same key. The cover comes from the card,
 * or from the book id when the card has none. SearchStatistics receives the row, the key, the page
 * name, and the bid with its stat params.
 */
package com.xx.reader.search.itemview

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.search.SearchUtil
import com.xx.reader.search.handler.SearchStatistics
import com.xx.reader.search.model.SearchResultResponse
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * A book of the search result: cover, title (the key highlighted), author and intro; a tap opens
 * the book through its qurl.
 */
class BookItem(
    info: SearchResultResponse.Info,
    private val key: String,
    private val from: String
) : BaseCommonViewBindItem<SearchResultResponse.Info>(info) {

    override fun getLayoutId() = R.layout.xx_search_item_book

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val info = data ?: return false
        (holder.getView<TextView>(R.id.tv_title)).text = SearchUtil.highlightKeyword(info.title, key, activity)
        (holder.getView<TextView>(R.id.tv_author)).text = SearchUtil.highlightKeyword(info.author, key, activity)
        (holder.getView<TextView>(R.id.tv_intro)).text = info.intro
        // An empty cover builds a URL from bid through UniteCover. A bid that is null or not a
        // number becomes 0, so "12a" gives getCoverUrl(0).
        val cover = if (!info.cover.isNullOrEmpty()) info.cover else UniteCover.getCoverUrl(info.bid?.toLongOrNull() ?: 0L)
        YWImageLoader.displayImage(holder.getView<ImageView>(R.id.iv_book_cover), cover)
        holder.itemView.setOnClickListener {
            URLCenter.excuteURL(activity, info.qurl)
            EventTrackAgent.onClick(it)
        }
        SearchStatistics.getInstance().statBookClick(holder.itemView, key, "search_result_page", null, info.bid, info.stat_params)
        return true
    }
}
