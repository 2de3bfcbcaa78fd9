/*
 * Feed multi-tab card that shows its tabs as pages in a horizontal, snapping RecyclerView.
 * attachView wires a horizontal LinearLayoutManager, an adapter over the inherited tabModels and a
 * PagerSnapHelper. It then marks the column id for the current tab. Each adapter page is a 5x2
 * book group with a title, filled from one SingleTabModel.
 */
package com.qq.reader.module.feed.card

import android.app.Activity
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel
import com.qq.reader.module.bookstore.qnative.card.bookview.GroupOf5x2BookItemViewWithTitle
import com.qq.reader.module.feed.multitab.model.SingleTabModel
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.model.DefaultColumnStat
import com.xx.reader.R

public class FeedMultiTabHorizontalCard : FeedMultiTabGrid5x2HorBookUnitCard {
    /**
     * This needs evnetListener and its activity. When the activity is null, the adapter stays null
     * and the list shows nothing.
     */
    override fun attachView() {
        // fully qualified: the adapter below declares its own ViewHolder
        val listView = com.qq.reader.common.utils.ViewHolder.findCachedView(cardRootView, R.id.list_view) as RecyclerView
        val fromActivity: Activity? = evnetListener.fromActivity
        val linearLayoutManager = LinearLayoutManager(fromActivity)
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        listView.setLayoutManager(linearLayoutManager)
        val fromActivity1: Activity? = evnetListener.fromActivity
        var myAdapter: MyAdapter? = null
        if (fromActivity1 != null)
            myAdapter = MyAdapter(fromActivity1, tabModels)
        listView.setAdapter(myAdapter)
        // PagerSnapHelper makes each fling settle on exactly one tab page.
        PagerSnapHelper().attachToRecyclerView(listView)
        setColumnIdForTab(cardRootView, currentTabIndex)
    }

    /**
     * The bottom margin of 8 is added only when the page has a decoration. The method always
     * returns true.
     */
    override fun isNeedCustomCardDecoration(): Boolean {
        val builder = CardDecorationModel.Builder()
        if (bindPage.getDecoration() != null) {
            builder.margin(0, 0, 0, 8)
            setCardDecorationModel(builder.build())
        }
        return true
    }

    override fun getResLayoutId(): Int {
        return R.layout.qr_card_layout_feed_muti_tab_type3
    }

    protected constructor() : super(null, 0, 0)

    /**
     * There is one item per tab model. getItemCount is the list size, so an empty list shows no
     * pages.
     */
    public class MyAdapter(private val activity: Activity, mutiTabDatas: List<SingleTabModel<FeedMultiTabGrid5x2HorBookUnitCard.RankItem>>) : RecyclerView.Adapter<MyAdapter.ViewHolder>() {
        private val tabDatas = mutiTabDatas

        public inner class ViewHolder : RecyclerView.ViewHolder {
            public var bookView: GroupOf5x2BookItemViewWithTitle? = null
                private set

            public constructor(itemView: GroupOf5x2BookItemViewWithTitle) : super(itemView) {
                bookView = itemView
            }
        }

        // The position serves as both the list index and the rank index passed to setRankInto.
        // Statistics are bound per page with the tab's cid as the column id.
        public override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = tabDatas.get(position)
            holder.bookView?.refreshData(model.items, false)
            holder.bookView?.setRankInto(position, model.title, model.url)
            StatisticsBinder.bindStatistical(holder.bookView, DefaultColumnStat(model.cid))
        }

        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(GroupOf5x2BookItemViewWithTitle(activity))
        }

        public override fun getItemCount(): Int {
            return tabDatas.size
        }
    }
}
