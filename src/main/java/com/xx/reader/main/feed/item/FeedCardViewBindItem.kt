/*
 * Binds one first-screen card: a title, then one HorBookPartView built per book into a
 * LinearLayout. bindItem returns false when the card or its inner data is null. Each book view
 * opens that book's detail page and reports the click.
 */
package com.xx.reader.main.feed.item

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.bookstore.BookstoreServiceImpl
import com.xx.reader.common.part.horbook.HorBookPartView
import com.xx.reader.common.part.horbook.HorBookPartViewModel
import com.xx.reader.main.feed.bean.ItemRootBean

/**
 * One card of the feed's first screen: its title and its books, each opening the book's detail
 * page.
 */
class FeedCardViewBindItem(card: ItemRootBean) : BaseCommonViewBindItem<ItemRootBean>(card) {
    override fun getLayoutId(): Int = R.layout.xx_feed_card_item

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val data = itemData?.data ?: return false
        val title = holder.getView<TextView>(R.id.feedCardTitle)
        title.text = data.title
        // A null or empty title hides the text view instead of leaving a blank gap.
        title.visibility = if (data.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        val books = holder.getView<LinearLayout>(R.id.feedCardBooks)
        // The book views are rebuilt on every bind, so a recycled holder never keeps the previous
        // card's books. A null book list leaves the container empty.
        books.removeAllViews()
        data.bookList?.forEach { book ->
            val bookView = HorBookPartView(activity)
            // The editor's comment replaces the intro when present. A missing cbid becomes 0 for
            // both the cover and the detail page, and a blank corner mark becomes null.
            bookView.setPartViewModel(
                HorBookPartViewModel(
                    UniteCover.getCoverUrl(book.cbid ?: 0L),
                    book.title,
                    book.editorComment ?: book.intro,
                    book.author,
                    book.cornerMark?.takeIf { it.isNotBlank() },
                    false
                )
            )
            bookView.setOnClickListener {
                BookstoreServiceImpl.openBookDetail(activity, book.cbid ?: 0L, false)
                EventTrackAgent.onClick(it)
            }
            books.addView(bookView)
        }
        return true
    }
}
