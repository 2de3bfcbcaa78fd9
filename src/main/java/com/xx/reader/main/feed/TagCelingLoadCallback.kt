package com.xx.reader.main.feed

import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.main.feed.bean.XXFeedInfoStreamResponseBean
import com.xx.reader.main.feed.item.FeedBookViewBindItem
import com.xx.reader.main.feed.item.FeedTagRowViewBindItem
import com.xx.reader.main.feed.tagceling.TagCelingBody
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

/**
 * The feed's info stream: one row per book of the answer. The stream's first page loaded with no
 * tag (the one that follows the first screen) starts with the tag row of the answer's tags; a
 * tag's stream, the stream after a tag is taken back and later pages go below the row already
 * there.
 */
class TagCelingLoadCallback(
    private val signal: Int,
    private val actionTag: String?,
    private val feedType: Int
) : IViewBindItemBuilder<XXFeedInfoStreamResponseBean> {

    override fun buildViewBindItem(data: XXFeedInfoStreamResponseBean): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
        val items = arrayListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
        val tags = data.data?.info?.tag
        if (signal == LoadSignal.LOAD_SIGNAL_INIT && actionTag == null &&
            feedType == XXFeedTabContainerFragment.LOAD_TYPE_INFO_STREAM && !tags.isNullOrEmpty()
        ) {
            items.add(FeedTagRowViewBindItem(TagCelingBody(tags)))
        }
        data.data?.bookList?.forEach {
            items.add(FeedBookViewBindItem(it))
        }
        return items
    }
}
