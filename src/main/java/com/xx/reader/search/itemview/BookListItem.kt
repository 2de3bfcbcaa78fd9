/*
 * Binds one list card, and returns false when data is null. The name falls back from name to
 * title. The count reads "25本" for 25 books and stays empty when totalbooks is null. Three fixed
 * cover slots are filled from booklist in order. SearchStatistics records the card as a button
 * click with its id and stat params.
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
 * A book list or subject list of the search result (cardType tells which): its name (the key
 * highlighted), description, book count and the covers of its first books; a tap opens it
 * through its qurl.
 */
class BookListItem(
    info: SearchResultResponse.Info,
    private val key: String,
    private val from: String,
    private val cardType: Int?
) : BaseCommonViewBindItem<SearchResultResponse.Info>(info) {

    override fun getLayoutId() = R.layout.xx_search_item_book_list

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val info = data ?: return false
        val name = if (!info.name.isNullOrEmpty()) info.name else info.title
        (holder.getView<TextView>(R.id.tv_title)).text = SearchUtil.highlightKeyword(name, key, activity)
        (holder.getView<TextView>(R.id.tv_intro)).text = info.desc
        (holder.getView<TextView>(R.id.tv_count)).text = if (info.totalbooks != null) "${info.totalbooks}本" else ""
        // There are exactly three slots. A list of five books shows its first three; a list of one
        // fills slot 1 and clears slots 2 and 3.
        val covers = intArrayOf(R.id.iv_book_cover_1, R.id.iv_book_cover_2, R.id.iv_book_cover_3)
        val books = info.booklist
        for (i in covers.indices) {
            val coverView = holder.getView<ImageView>(covers[i])
            val book = books?.getOrNull(i)
            if (book == null) {
                // Clearing is needed because holders are reused; without it, a slot would keep the
                // cover of the card bound before.
                coverView.setImageDrawable(null)
            } else {
                // Covers here always come from the book id, never from a cover URL. A missing or
                // non-numeric bid asks for cover 0.
                YWImageLoader.displayImage(coverView, UniteCover.getCoverUrl(book.bid?.toLongOrNull() ?: 0L))
            }
        }
        holder.itemView.setOnClickListener {
            URLCenter.excuteURL(activity, info.qurl)
            EventTrackAgent.onClick(it)
        }
        SearchStatistics.getInstance().statButtonClick(holder.itemView, key, "search_result_page", null, info.id, info.stat_params)
        return true
    }
}
