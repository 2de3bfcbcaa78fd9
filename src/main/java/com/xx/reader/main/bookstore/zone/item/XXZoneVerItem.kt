/*
 * Renders a book card as a titled vertical list of up to five horizontal book rows. Each row opens
 * the book's detail page on click and carries statistics fields. bindItem first builds the shared
 * header through BookStoreItemUtil, then rebuilds the row container from scratch. isEnabled
 * applies the same three-book minimum, so the card is enabled only when binding can succeed.
 * Corner marks are hidden when the hosting fragment reports a free zone.
 */
package com.xx.reader.main.bookstore.zone.item

import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.common.part.horbook.HorBookPartView
import com.xx.reader.common.part.horbook.HorBookPartViewModel
import com.xx.reader.main.bookstore.bean.CardRootBean
import com.xx.reader.main.bookstore.item.BookStoreItemUtil
import com.xx.reader.main.bookstore.zone.XXZoneFragment
import com.ixlefen.baseutil.YWCommonUtil

class XXZoneVerItem(data: CardRootBean?) : BaseCommonViewBindItem<CardRootBean>(data) {
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // A missing list or one with fewer than three books leaves the item unbound. This matches
        // the check in isEnabled.
        val bookList = data.bookList ?: return false
        if (bookList.size < 3) {
            return false
        }
        //构建标题
        val titleConfig = BookStoreItemUtil.TitleConfigEntry(
            title = data.title,
            subtitle = data.pushName,
            moreText = data.qdesc,
            moreUrl = data.qurl,
            count = 1
        )
        BookStoreItemUtil.bindTitle(holder, activity, titleConfig)

        // Corner marks are dropped only when the holder's fragment is an XXZoneFragment whose
        // isZoneFree is true. Any other host keeps them.
        val isFree = (holder.fragment as? XXZoneFragment)?.isZoneFree() ?: false

        val viewContainer = holder.getView(R.id.viewContainer) as LinearLayout
        // Rows added by an earlier bind of this container are cleared first, so binding again does
        // not stack duplicate rows.
        viewContainer.removeAllViews()

        // Extra books are ignored. For example, 8 books show 5 rows and 4 books show all 4.
        val showCount = bookList.size.coerceAtMost(5)
        for (i in 0 until showCount) {
            val bookItem = HorBookPartView(holder.itemView.context)
            val bookInfo = bookList[i]
            val bookViewModel = HorBookPartViewModel(
                UniteCover.getCoverUrl(bookInfo.cbId ?: 0L),
                bookInfo.bookName,
                bookInfo.intro,
                BookStoreItemUtil.buildTagSummary(bookInfo, false),
                if (isFree) null else bookInfo.cornerMark
            )
            bookItem.setPartViewModel(bookViewModel)
            bookItem.setOnClickListener {
                MainBridge.jumpToBookDetail(activity, bookInfo.cbId ?: 0L, bookInfo.statParams)
                EventTrackAgent.onClick(it)
            }
            // A null id falls back to 0, the same default used for the cover URL and the detail
            // jump.
            val bid = bookInfo.cbId ?: 0L
            val cid = data.cid ?: 0
            StatisticsBinder.bindStatistical(bookItem) { dataSet ->
                dataSet?.put("did", "module")
                dataSet?.put("x2", "2")
                dataSet?.put("x5", AppStaticUtils.buildBidJson(bid.toString()))
                dataSet?.put("cl", cid.toString())
            }

            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Each row gets a 12dp bottom margin to space it from the next.
            lp.bottomMargin = YWCommonUtil.dpToPx(12f)
            viewContainer.addView(bookItem, lp)
        }
        return true
    }

    override fun isEnabled(): Boolean {
        val bookList = data.bookList ?: return false
        return bookList.size >= 3
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_zone_ver_item
    }
}
