/*
 * Binds one BookBean into the shared horizontal book part view. A click opens the book's detail
 * page and reports the click. When the item data is null, bindItem returns false without touching
 * the views.
 */
package com.xx.reader.main.feed.item

import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.bookstore.BookstoreServiceImpl
import com.xx.reader.common.part.horbook.HorBookPartView
import com.xx.reader.common.part.horbook.HorBookPartViewModel
import com.xx.reader.main.feed.bean.BookBean

/**
 * One book of the feed's info stream: cover, title, intro, author and category; a click opens the
 * book's detail page.
 */
class FeedBookViewBindItem(book: BookBean) : BaseCommonViewBindItem<BookBean>(book) {
    override fun getLayoutId(): Int = R.layout.xx_layout_main_info_stream_single_book

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val book = itemData ?: return false
        val horBookView = holder.getView(R.id.horBookView) as HorBookPartView
        // A missing cbid falls back to 0 for the cover url and for the detail page. Author and
        // category are joined with " · " and nulls are dropped: author alone gives just the
        // author, and neither gives an empty line. A blank corner mark is passed as null.
        horBookView.setPartViewModel(
            HorBookPartViewModel(
                UniteCover.getCoverUrl(book.cbid ?: 0L),
                book.title,
                book.intro,
                listOfNotNull(book.author, book.catel2name).joinToString(" · "),
                book.cornerMark?.takeIf { it.isNotBlank() },
                false
            )
        )
        // Each bind sets a new listener, which replaces the one left on a recycled view by its
        // previous book.
        horBookView.setOnClickListener {
            BookstoreServiceImpl.openBookDetail(activity, book.cbid ?: 0L, false)
            EventTrackAgent.onClick(it)
        }
        return true
    }
}
