/*
 * Binds a titled grid of eight vertical book cards inside a zone page and requires at least eight
 * books. bindItem fills the shared title through BookStoreItemUtil. It then walks eight fixed card
 * views whose ids are looked up by name. Each card gets a view model, a click handler that opens
 * the book detail, and a statistics binding carrying the book id and card cid.
 */
package com.xx.reader.main.bookstore.zone.item

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.ResourceUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.xx.reader.R
import com.xx.reader.bookstore.BookstoreServiceImpl
import com.xx.reader.common.part.verbook.VerBookPartView
import com.xx.reader.common.part.verbook.VerBookPartViewModel
import com.xx.reader.main.bookstore.bean.BookInfo
import com.xx.reader.main.bookstore.bean.CardRootBean
import com.xx.reader.main.bookstore.item.BookStoreItemUtil
import com.xx.reader.main.bookstore.zone.XXZoneFragment

/**
 * 分区页中的横向四列的Item
 */
class XXZoneHor4Ver2Item(bean: CardRootBean?) : BaseCommonViewBindItem<CardRootBean>(bean) {
    /**
     * Only the first eight books are used; any extra entries in bookList are ignored.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val bookList = itemData.bookList ?: return false
        if (bookList.size < 8) {
            return false
        }
        val titleConfig = BookStoreItemUtil.TitleConfigEntry(
            title = itemData.title,
            subtitle = itemData.pushName,
            moreUrl = itemData.qurl,
            moreText = itemData.qdesc
        )
        BookStoreItemUtil.bindTitle(holder, activity, titleConfig)
        val isFree = (holder.fragment as? XXZoneFragment)?.isZoneFree() ?: false
        // The ids are resolved by name, "bookPartView0" to "bookPartView7", so the layout must
        // define all eight.
        for (i in 0..7) {
            val partView = holder.getView(ResourceUtil.getIdResId(activity, "bookPartView$i")) as VerBookPartView
            val bookInfo = bookList[i]
            val tag = if ((bookInfo.tagList?.size ?: 0) > 0) {
                bookInfo.tagList?.get(0)
            } else {
                null
            }
            // Corner marks are suppressed on free zones.
            val corner = if (isFree) null else bookInfo.cornerMark
            val viewModel = VerBookPartViewModel(UniteCover.getCoverUrl(bookInfo.cbId ?: 0L),
                bookInfo.bookName, tag?.tagName, corner)
            partView.setPartViewModel(viewModel)
            partView.setOnClickListener {
                onBookClick(activity, bookInfo, it)
            }
            // The id and cid are read now and captured by the statistics lambda, so later changes
            // to itemData do not alter what this card reports.
            val bookId = bookInfo.cbId ?: 0L
            val cid = itemData.cid ?: 0
            StatisticsBinder.bindStatistical(partView) { dataSet ->
                setBookStats(bookId, cid, dataSet)
            }
        }
        return true
    }

    override fun isEnabled(): Boolean {
        // Elvis binds tighter than >=, so a null list counts as 0 and disables the item.
        return itemData.bookList?.size ?: 0 >= 8
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_zone_hor4_ver2_item
    }

    companion object {
        private fun onBookClick(activity: FragmentActivity, book: BookInfo, view: View) {
            BookstoreServiceImpl.openBookDetail(activity, book.cbId ?: 0L, false)
            EventTrackAgent.onClick(view)
        }

        private fun setBookStats(bookId: Long, cid: Int, dataSet: DataSet?) {
            dataSet?.put("did", "module")
            dataSet?.put("x2", "2")
            dataSet?.put("x5", AppStaticUtils.buildBidJson(bookId.toString()))
            dataSet?.put("cl", cid.toString())
        }
    }
}
