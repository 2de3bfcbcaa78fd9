/*
 * Binds the header row above the book grid: the card title plus an optional more link that opens
 * the card's qurl and records a click. isEnabled uses the same non-empty bookList test as
 * BookViewBindItem, so this header is refused in the same cases as the book row.
 */
package com.xx.reader.main.enjoycard.item

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.main.bookstore.bean.CardRootBean

internal class BookHeaderViewBindItem(itemData: CardRootBean) :
    BaseCommonViewBindItem<CardRootBean>(itemData) {

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        if (!isEnabled()) return false
        holder.getView<TextView>(R.id.title).text = itemData.title
        val more = holder.getView<TextView>(R.id.more).apply {
            // An empty or null qdesc hides the link entirely rather than leaving a blank,
            // clickable view.
            visibility = if (TextUtils.isEmpty(itemData.qdesc))
                View.GONE
            else
                View.VISIBLE
            text = itemData.qdesc
        }
        more.setOnClickListener {
            URLCenter.excuteURL(activity, itemData.qurl)
            EventTrackAgent.onClick(it)
        }
        // Attaches the cdmore button stat to the link view.
        StatisticsBinder.bindStatistical(more, AppStaticButtonStat("cdmore"))
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.enjoy_card_home_book_header
    }

    override fun isEnabled(): Boolean {
        return !itemData?.bookList.isNullOrEmpty()
    }
}
