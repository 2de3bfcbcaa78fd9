package com.qq.reader.module.feed.card

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.utils.ViewHolder
import com.qq.reader.module.bookstore.qnative.card.bookview.GroupOfVerticalBookItemViewWithTitle
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle
import com.qq.reader.module.bookstore.qnative.item.BookItem
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage
import com.qq.reader.module.feed.multitab.model.SingleTabModel
import com.qq.reader.module.feed.subtab.rbgp.FeedGirlPage
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.model.DefaultColumnStat
import com.qq.reader.view.videoplayer.view.ScrollPageHelper
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import org.json.JSONObject

class FeedMultiTabHorizontalSimpleCard(page: NativeBasePage?, index: Int, style: Int) :
    FeedMultiTabBaseCard<BookItem>(page, "FeedMultiTabHorizontalSimpleCard", index, style) {

    override fun parseItem(index: Int, json: JSONObject?): BookItem? {
        return json?.let {
            BookItem().apply {
                parseData(it)
            }
        }
    }

    override fun attachView() {
        initRankTitle()
        // Style 6 keeps at most the first two tabs, so it always takes the two-column grid branch
        // below. A null tab list counts as size 0.
        if (cardStyle == 6 && mutiTabDatas?.size ?: 0 > 2) {
            mutiTabDatas = mutiTabDatas?.subList(0, 2)
        }
        val rvBooks = ViewHolder.get(cardRootView, R.id.list_view) as RecyclerView
        // The snap helper is attached only in the horizontal case. The threshold must stay in step
        // with the `dataList.size > 2` check in applyItemMargins.
        if (mutiTabDatas.size > 2) { // 平铺三本或者以上横向滑动展示
            val layoutManager = LinearLayoutManager(evnetListener.fromActivity)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rvBooks.layoutManager = layoutManager
            ScrollPageHelper(Gravity.END, false).apply {
                attachToRecyclerView(rvBooks)
            }
        } else {
            rvBooks.layoutManager = GridLayoutManager(evnetListener.fromActivity, 2)
        }
        // With no host activity the adapter stays null and the list shows no items.
        val adapter = evnetListener.fromActivity?.let { MyAdapter(it, mutiTabDatas, getColumnCount()) }
        rvBooks.adapter = adapter
        attachTabs(cardRootView, selectedTab)
    }

    /**
     * Builds one item view per tab. An empty tab list gives an empty result.
     */
    override fun createItemViews(): List<View> {
        ArrayList<View>().apply {
            val size = mutiTabDatas.size - 1
            if (size >= 0) {
                for (i in 0..size) {
                    val item: View = GroupOfVerticalBookItemViewWithTitle(evnetListener.fromActivity, getColumnCount())
                    add(item)
                }
            }
            return this
        }
    }

    /**
     * Two columns only on FeedGirlPage. The same value goes to the item views here and to the
     * adapter as the view style.
     */
    override fun getColumnCount(): Int {
        if (bindPage is FeedGirlPage) {
            return 2
        } else {
            return 1
        }
    }

    override fun getResLayoutId(): Int {
        return R.layout.qr_card_layout_feed_muti_tab_vertical_simple
    }

    private fun initRankTitle() {
        val titleView =
            ViewHolder.get(cardRootView, R.id.layout_card_title) as UnifyCardTitle? ?: return
        titleView.setVisibility(View.VISIBLE)
        titleView.setTitle("排行榜")
        titleView.setRightPartVisibility(View.GONE)
    }

    class MyAdapter(
        private val activity: Activity,
        private val dataList: List<SingleTabModel<BookItem>>,
        private val viewStyle: Int
    ) : RecyclerView.Adapter<MyAdapter.ViewHolder>() {

        private var largeMargin = YWCommonUtil.dp2px(12.0f)
        private var smallMargin = YWCommonUtil.dp2px(6.0f)

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private var bookView: GroupOfVerticalBookItemViewWithTitle? = null

            init {
                bookView = itemView.findViewById(R.id.group_vertical_item)
            }

            fun getBookView(): GroupOfVerticalBookItemViewWithTitle? {
                return bookView
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView =
                LayoutInflater.from(activity)
                    .inflate(R.layout.layout_feed_vertical_8_book_with_title_item, parent, false)
            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Margins are reapplied on every bind because a recycled holder may have been first or
            // last at its previous position.
            applyItemMargins(holder.itemView, position)
            val bookInfo = dataList[position]
            holder.getBookView()?.setViewStyle(viewStyle)
            holder.getBookView()?.bindData(bookInfo.items, false)
            holder.getBookView()?.setRankInto(position, bookInfo.rankTitle, bookInfo.rankUrl)
            StatisticsBinder.bindStatistical(holder.getBookView(), DefaultColumnStat(bookInfo.columnId))
        }

        /**
         * Three or more items use a fixed 134 dp width with a 12 dp gap after each item but the
         * last. Two or fewer split the screen: with a 1080 px screen and 60 dp equal to 180 px,
         * each item is (1080 - 180) / 2 = 450 px wide, with 6 dp on each side of the gap.
         */
        private fun applyItemMargins(itemView: View, position: Int) {
            val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
            if (dataList.size > 2) {
                if (position == 0) {
                    layoutParams.leftMargin = 0
                    layoutParams.rightMargin = largeMargin
                } else {
                    // The last item gets no trailing margin, so the row ends flush.
                    if (position == dataList.size - 1) {
                        layoutParams.leftMargin = 0
                        layoutParams.rightMargin = 0
                    } else {
                        layoutParams.leftMargin = 0
                        layoutParams.rightMargin = largeMargin
                    }
                }
                layoutParams.width = YWCommonUtil.dp2px(134.0f)
            } else {
                if (position == 0) {
                    layoutParams.leftMargin = 0
                    layoutParams.rightMargin = smallMargin
                } else {
                    layoutParams.leftMargin = smallMargin
                    layoutParams.rightMargin = 0
                }
                layoutParams.width = (YWDeviceUtil.getScreenWidth() - YWCommonUtil.dp2px(60.0f)) / 2
            }
            // Setting the params back is what makes the new margins and width take effect on the
            // view.
            itemView.layoutParams = layoutParams
        }
    }

}
