/*
 * Fills a row of four fixed VerBookPartView slots from the card's bookList, one book per slot in
 * list order. Each filled slot gets a cover, name, corner mark and the first tag as hint, opens
 * the book detail page on click and carries a cdcard book stat.
 */
package com.xx.reader.main.enjoycard.item

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.stat.spider.AppStaticBookStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.ResourceUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.bookstore.BookstoreServiceImpl
import com.xx.reader.common.part.verbook.VerBookPartView
import com.xx.reader.common.part.verbook.VerBookPartViewModel
import com.xx.reader.main.bookstore.bean.BookInfo
import com.xx.reader.main.bookstore.bean.CardRootBean

internal class BookViewBindItem(itemData: CardRootBean) : BaseCommonViewBindItem<CardRootBean>(itemData) {

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val bookList = itemData?.bookList
        if (bookList.isNullOrEmpty()) return false
        // Slot ids are looked up by name, bookPartView0 to bookPartView3, so the layout must
        // define all four; books past the fourth are not shown.
        for (i in 0 until 4) {
            val view =
                holder.getView<VerBookPartView>(ResourceUtil.getIdResId(activity, "bookPartView$i"))
            if (i >= bookList.size) {
                // INVISIBLE keeps the empty slot's space: with two books, slots 0 and 1 show and
                // slots 2 and 3 stay blank in place.
                view.visibility = View.INVISIBLE
                continue
            }
            view.visibility = View.VISIBLE
            bindBookPart(activity = activity, view = view, book = bookList[i])
        }
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.enjoy_card_home_book
    }

    override fun isEnabled(): Boolean {
        return !itemData?.bookList.isNullOrEmpty()
    }

    private fun bindBookPart(activity: FragmentActivity, view: VerBookPartView, book: BookInfo) {
        // The hint is the first tag's name, or null when tagList is null or empty; a missing cbId
        // falls back to 0 for the cover, the detail page and the stat.
        val partViewModel = VerBookPartViewModel(
            hint = book.tagList?.takeUnless { it.isEmpty() }?.get(0)?.tagName,
            bookCover = UniteCover.getCoverUrl(book.cbId ?: 0L),
            bookName = book.bookName,
            cornerMark = book.cornerMark
        )
        view.setPartViewModel(partViewModel)
        view.setOnClickListener {
            BookstoreServiceImpl.openBookDetail(activity, book.cbId ?: 0L)
            EventTrackAgent.onClick(it)
        }
        itemData.cid ?: 0
        StatisticsBinder.bindStatistical(
            view,
            AppStaticBookStat(
                "cdcard",
                AppStaticUtils.buildBidJson((book.cbId ?: 0L).toString())
            )
        )
    }
}
