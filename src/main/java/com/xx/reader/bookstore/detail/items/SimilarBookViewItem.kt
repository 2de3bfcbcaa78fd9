/*
 * Shows the detail-page similar-books card: a tappable header that opens a second page of
 * recommendations, above a four-column grid of book covers. bindItem sets the header title from
 * expRec, with a fixed fallback, and wires the header click and statistics. It then rebuilds the
 * grid's decoration, layout manager and adapter, and hands the adapter expRec.bookList. The
 * adapter creates one VerBookPartView cell per book through SimilarViewHolder, and tapping a cell
 * opens that book's detail page. Both click paths post false to the view model's empty state and
 * report the click through EventTrackAgent.
 */
package com.xx.reader.bookstore.detail.items

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.bookstore.BookstoreServiceImpl
import com.xx.reader.bookstore.detail.BookDetailViewModel
import com.xx.reader.bookstore.detail.data.BookDetailData
import com.xx.reader.bookstore.detail.data.BookItem
import com.xx.reader.common.part.verbook.VerBookPartView
import com.xx.reader.common.part.verbook.VerBookPartViewModel
import com.qq.reader.common.imagepicker.view.GridSpacingItemDecoration
import com.ixlefen.baseutil.YWResUtil

import org.json.JSONObject

/**
 * 详情页 相似书推荐卡片
 */
class SimilarBookViewItem(
    private val bookDetailData: BookDetailData,
    private val viewModel: BookDetailViewModel
) : BaseCommonViewBindItem<BookDetailData>(bookDetailData) {

    /**
     * These references are reassigned on every bindItem call and point at the views of the holder
     * that was bound most recently.
     */
    private var recyclerView: RecyclerView? = null
    private var layoutManager: GridLayoutManager? = null
    private var bookAdapter: BookItemAdapter? = null
    private var itemDecoration: GridSpacingItemDecoration? = null
    private var containerView: RelativeLayout? = null
    private var titleView: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.book_detail_similar_book_item
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        containerView =
            holder.getView<RelativeLayout>(R.id.book_detail_similar_container)
        titleView = holder.getView<TextView>(R.id.book_detail_similar_title)
        // The fallback text is used when either expRec or its title is null.
        titleView?.text =
            bookDetailData.expRec?.title ?: "看过此书的人还看过"
        containerView?.setOnClickListener { view ->
            onMoreClick(this, activity, view)
        }
        StatisticsBinder.bindStatistical(
            containerView, AppStaticButtonStat(
                "recommend_more", AppStaticUtils.buildBidJson(bookDetailData.cbid)
            )
        )
        recyclerView = holder.getView(R.id.book_detail_similar_rv)
        layoutManager = GridLayoutManager(activity, 4)
        val spacing = YWResUtil.getDimension2(activity, R.dimen.common_dp_12)
        // Removes decorations left on this RecyclerView by an earlier bind, so that spacing is not
        // stacked each time the holder is reused.
        val oldCount = recyclerView?.itemDecorationCount ?: 0
        for (i in 0 until oldCount)
            recyclerView?.removeItemDecorationAt(i)
        // The column count of 4 matches the GridLayoutManager span count, and the spacing comes
        // from the common_dp_12 dimension.
        itemDecoration = GridSpacingItemDecoration(4, spacing.toInt(), false)
        // The !! refers to the decoration assigned on the line above.
        recyclerView?.addItemDecoration(itemDecoration!!)
        layoutManager?.orientation = GridLayoutManager.VERTICAL
        recyclerView?.layoutManager = layoutManager
        // A new adapter is created on each bind, so any earlier list is dropped. If expRec or its
        // bookList is null, the grid stays empty because getItemCount returns 0.
        bookAdapter = BookItemAdapter(activity, viewModel, bookDetailData)
        recyclerView?.adapter = bookAdapter
        bookDetailData.expRec?.bookList?.let {
            bookAdapter?.setBookList(it)
        }
        return true
    }

    private fun onMoreClick(
        item: SimilarBookViewItem,
        activity: FragmentActivity,
        view: View
    ) {
        val cbid = item.bookDetailData.cbid
        // With no expRec title, the second page opens with an empty title.
        val title = item.bookDetailData.expRec?.title ?: ""
        // The query is appended directly to the recommendation URL. For example, cbid "123" gives
        // recommendBooksUrl?cbid=123.
        item.openBookDetailPage(
            activity, title,
            ServerUrl.BookDetail.recommendBooksUrl + "?cbid=${cbid}"
        )
        // postValue delivers the false value to observers asynchronously on the main thread, after
        // the page jump has been requested.
        item.viewModel.getEmptyState().postValue(false)
        EventTrackAgent.onClick(view)
    }

    //打开相似书二级页
    fun openBookDetailPage(activity: FragmentActivity, title: String, linkUrl: String) {
        MainBridge.jumpToSecondPage(activity, title, url = linkUrl, pdid = "similar_book_page")
    }

    class BookItemAdapter(
        private var activity: FragmentActivity,
        private val viewModel: BookDetailViewModel,
        private val bookDetailData: BookDetailData
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Null until setBookList is called, which makes getItemCount report zero.
         */
        private var bookList: List<BookItem>? = null

        fun setBookList(bookList: List<BookItem>) {
            this.bookList = bookList
            // The whole list is replaced and every cell is rebound, because no finer change
            // notification is sent.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return bookList?.size ?: 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val bookItem = bookList?.get(position)
            if (holder is SimilarViewHolder) {
                holder.bindBook(bookItem)
                // The listener is reset on every bind, so a recycled holder opens the book now at
                // this position, not the one it showed before.
                holder.itemView.setOnClickListener { view ->
                    onBookItemClick(this, bookItem, view)
                }
                // The report pairs the recommended book's cbid with the cbid of the detail page it
                // was recommended from.
                val customerReportData = JSONObject()
                customerReportData.put("bid", bookItem?.cbid)
                customerReportData.put("original_bid", bookDetailData.cbid)
                StatisticsBinder.bindStatistical(holder.itemView, object : IStatistical {
                    override fun collect(dataSet: DataSet?) {
                        dataSet?.put("dt", "bid")
                        dataSet?.put("x2", "2")
                        dataSet?.put("x5", customerReportData.toString())
                        dataSet?.put("cl", "29773")
                    }
                })
            }
        }

        private fun onBookItemClick(
            adapter: BookItemAdapter,
            item: BookItem?,
            view: View
        ) {
            // A missing or non-numeric cbid becomes 0. For example, "abc" or null passes 0L to
            // openBookDetail.
            val bookId = item?.cbid?.toLongOrNull() ?: 0L
            BookstoreServiceImpl.openBookDetail(adapter.activity, bookId, false)
            adapter.viewModel.getEmptyState().postValue(false)
            EventTrackAgent.onClick(view)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // There is only one cell type, so viewType is ignored.
            return SimilarViewHolder(parent)
        }
    }

    /**
     * The root view is a new VerBookPartView built from the parent's context; it is not attached
     * to the parent here.
     */
    class SimilarViewHolder(private val parentView: ViewGroup) :
        RecyclerView.ViewHolder(VerBookPartView(parentView.context)) {

        fun bindBook(item: BookItem?) {
            // A cover URL is produced only when the cbid parses as a Long; otherwise the view
            // model gets a null image URL.
            val imageUrl = item?.cbid?.toLongOrNull()?.let { UniteCover.getCoverUrl(it) }
            val verBookPartViewModel = VerBookPartViewModel(
                imageUrl, item?.title,
                item?.statisticMsg, null
            )
            (this.itemView as? VerBookPartView)?.setPartViewModel(verBookPartViewModel)
        }
    }
}
