/*
 * Binds a bookstore card that shows books in a horizontally scrolling grid of three rows, and only
 * when the card's book list has at least three entries. bindItem sets a horizontal
 * GridLayoutManager with three spans, fills the title row through BookStoreItemUtil, then installs
 * an anonymous adapter that reads itemData.bookList directly. The adapter trims its count to a
 * multiple of three so every column is full. Each cell is a WeeklyTrendBookViewHolder wrapping a
 * HorBookPartView, which sizes and pads itself from its adapter position and attaches statistics
 * data. Clicking a cell opens the book detail and records a click.
 */
package com.xx.reader.main.bookstore.item

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.xx.reader.R
import com.xx.reader.bookstore.BookstoreServiceImpl
import com.xx.reader.common.part.horbook.HorBookPartView
import com.xx.reader.common.part.horbook.HorBookPartViewModel
import com.xx.reader.main.bookstore.bean.BookInfo
import com.xx.reader.main.bookstore.bean.CardRootBean
import com.ixlefen.baseutil.YWResUtil

class WeeklyTrendViewItem(cardRootBean: CardRootBean) : BaseBookStoreViewBindItem(cardRootBean) {

    private val tag = "WeeklyTrendViewItem"

    private var recyclerView: RecyclerView? = null

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        super.bindItem(holder, activity)
        // Needs a non-null list of three or more books; with two books the card is not bound and
        // bindItem returns false.
        if (itemData.bookList != null && (itemData.bookList?.size?: 0) >= 3) {
            recyclerView = holder.getView(R.id.bookstore_weekly_trend_recycler)
            recyclerView?.let {
                // In a horizontal grid the three spans are rows, so positions 0, 1 and 2 fill the
                // first column, 3 to 5 the second, and so on.
                val layoutManager = GridLayoutManager(activity, 3)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                it.layoutManager = layoutManager
            }
            BookStoreItemUtil.bindTitle(
                holder,
                activity,
                BookStoreItemUtil.TitleConfigEntry(
                    title = itemData.title,
                    subtitle = itemData.pushName,
                    moreText = itemData.qdesc,
                    moreUrl = itemData.qurl
                )
            )

            setupAdapter(activity)
        } else {
            // Logs two flags: whether the list is null and whether it has fewer than three books.
            Logger.e(tag, "bindView failed. ${(itemData.bookList == null)} ${(itemData.bookList?.size?: 0) < 3}", true)
            return false
        }
        return true
    }

    override fun getLayoutId(): Int = R.layout.bookstore_main_weekly_trend_section

    override fun isEnabled(): Boolean {
        // Same three-book rule as bindItem, so a card that cannot be bound is also reported as
        // disabled.
        return if (itemData.bookList != null && (itemData.bookList?.size?: 0) >= 3) {
            super.isEnabled()
        } else {
            false
        }
    }

    private fun setupAdapter(activity: FragmentActivity) {
        recyclerView?.let {
            it.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount(): Int {
                    val size = itemData.bookList?.size?: 0
                    // Integer division drops the leftover books: 8 books give 6 cells, and the
                    // last 2 are never shown.
                    return (size / 3) * 3
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    return WeeklyTrendBookViewHolder(parent)
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                     // Position is always below the trimmed count, so the index stays inside the
                     // list.
                     val bookInfo = itemData.bookList?.get(position)
                    when (holder) {
                        is WeeklyTrendBookViewHolder -> {
                            holder.bind(bookInfo, itemData)
                        }
                    }
                    // The listener is set again on every bind so that it captures the book now at
                    // this position; a null cbId is passed through as is.
                    holder.itemView.setOnClickListener {
                        BookstoreServiceImpl.openBookDetail(activity, bookInfo?.cbId, false)
                        EventTrackAgent.onClick(it)
                    }
                }
            }
        }
    }

    class WeeklyTrendBookViewHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(
        HorBookPartView(parent.context)
    ) {
        /**
         * Fills the data set with fixed keys plus the card's cid (empty when null), the bid JSON
         * and the book's stat params; does nothing when dataSet is null.
         */
        private fun reportStat(itemData: CardRootBean?, bidJson: String, info: BookInfo?, dataSet: DataSet?) {
            dataSet?.put("did", "module")
            dataSet?.put("dt", "bid")
            dataSet?.put("cl", (itemData?.cid?: "").toString())
            dataSet?.put("x2", "2")
            dataSet?.put("x5", bidJson)
            dataSet?.put("param", "stat_params=${info?.statParams}")
        }

        fun bind(bookInfo: BookInfo?, itemData: CardRootBean?) {
            // A null book returns before any view, layout or statistics update.
            if (bookInfo == null) {
                return
            }
            // A missing cbId is looked up as 0.
            val cover = UniteCover.getMatchIconUrlByBid(bookInfo.cbId?: 0)
            val subTitle = BookStoreItemUtil.buildSubtitle(bookInfo)
            (itemView as? HorBookPartView)?.setPartViewModel(
                HorBookPartViewModel(
                cover = cover,
                title = bookInfo.bookName,
                centerText = bookInfo.intro,
                bottomTag = subTitle,
                coverTag = bookInfo.cornerMark
            ))
            val layoutParam = itemView.layoutParams as? ViewGroup.MarginLayoutParams

            // Every cell starts at a fixed 300dp width.
            layoutParam?.run { width = YWResUtil.getDimension2(itemView.context, R.dimen.common_dp_300).toInt() }

            val padding24 = YWResUtil.getDimension2(itemView.context, R.dimen.common_dp_24).toInt()
            // Cells past the first column (position 3 and up) get 24dp of left padding as the gap
            // between columns.
            val leftPadding = if(absoluteAdapterPosition > 2) {padding24} else {0}
            // The top row (position divisible by 3) has no top padding; the other two rows get
            // 12dp.
            val topPadding = if (absoluteAdapterPosition%3 == 0) { 0 } else { padding24/2 }
            itemView.setPadding(leftPadding, topPadding, 0, 0)
            val count = bindingAdapter?.itemCount ?: 0
            val mod = count%3
            // The count is a multiple of three, so max is count minus 4: with 6 cells max is 2,
            // and positions 3 to 5, the last column, take the parent's full width.
            val max = count - (if (mod == 0) 4 else mod)
            if (absoluteAdapterPosition > max) {
                layoutParam?.run { width = parent.width }
            }
            // Assigning the params back applies the width set above.
            itemView.layoutParams = layoutParam

            val bidJson: String = AppStaticUtils.buildBidJson(bookInfo.cbId?.toString())

            // The bound lambda captures this book and card, so the statistics reported match the
            // current binding.
            StatisticsBinder.bindStatistical(itemView) { dataSet ->
                reportStat(itemData, bidJson, bookInfo, dataSet)
            }
        }
    }
}
