package com.xx.reader.search.itemview

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.search.SearchUtil
import com.xx.reader.search.handler.SearchStatistics
import com.xx.reader.search.model.SearchResultResponse
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * An author of the search result: avatar, name (the key highlighted) and intro; a tap opens the
 * author's page through its qurl. The builder has set the card's id and stat params on it.
 */
class AuthorItem(
    author: SearchResultResponse.Info,
    private val key: String,
    private val from: String
) : BaseCommonViewBindItem<SearchResultResponse.Info>(author) {

    override fun getLayoutId() = R.layout.xx_search_item_author

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val author = data ?: return false
        val name = if (!author.name.isNullOrEmpty()) author.name else author.author
        (holder.getView<TextView>(R.id.tv_title)).text = SearchUtil.highlightKeyword(name, key, activity)
        (holder.getView<TextView>(R.id.tv_intro)).text = author.desc ?: author.intro
        YWImageLoader.displayImage(holder.getView<ImageView>(R.id.iv_author_icon), author.cover)
        holder.itemView.setOnClickListener {
            URLCenter.excuteURL(activity, author.qurl)
            EventTrackAgent.onClick(it)
        }
        SearchStatistics.getInstance().statAuthorClick(holder.itemView, key, "search_result_page", null, author.authorid ?: author.id, author.stat_params)
        return true
    }
}
