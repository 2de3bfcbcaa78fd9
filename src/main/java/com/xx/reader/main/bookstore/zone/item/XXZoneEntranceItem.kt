/*
 * Shows a horizontal strip of zone navigation entries followed by book covers, built by hand
 * inside one LinearLayout. bindItem and isEnabled apply the same visibility rule. bindItem clears
 * the container, then appends the navigation views and then the book views. That order matters
 * because the margins of the last navigation view depend on whether any books follow. Each child
 * gets its own click handler and a statistics binding. The statistics tag depends on whether the
 * hosting XXZoneFragment reports a free zone.
 */
package com.xx.reader.main.bookstore.zone.item

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.main.bookstore.bean.BookInfo
import com.xx.reader.main.bookstore.bean.CardRootBean
import com.xx.reader.main.bookstore.bean.NavItem
import com.xx.reader.main.bookstore.zone.XXZoneFragment
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * 分区页入口ITEM（导航入口和书籍封面）
 */
class XXZoneEntranceItem(bean: CardRootBean?) : BaseCommonViewBindItem<CardRootBean>(bean) {
    /**
     * Returns false without touching the views when the rule fails; otherwise it rebuilds every
     * child from itemData on each bind.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val navList = itemData.naviList ?: return false
        val bookList = itemData.bookList
        // An empty navList also fails here whatever the book count, because the exception applies
        // only to exactly one entry: 0 entries with 10 books is hidden, 1 entry with 5 books is
        // hidden.
        if (navList.size < 2 && !(navList.size == 1 && (bookList?.size ?: 0) >= 6)) {
            // 入口少于2个时，只有1个入口且书籍不少于6本才显示
            return false
        }
        // Falls back to false when the holder's fragment is not an XXZoneFragment.
        val isFree = (holder.fragment as? XXZoneFragment)?.isZoneFree() ?: false
        val container = holder.getView(R.id.viewContainer) as LinearLayout
        // The holder's container can still hold children from an earlier bind; without this,
        // entries would pile up on every rebind.
        container.removeAllViews()
        addNaviViews(activity, container, navList, bookList)
        addBookViews(activity, container, bookList, isFree)
        return true
    }

    /**
     * Must stay identical to the check at the top of bindItem, or the item could be enabled yet
     * refuse to bind.
     */
    override fun isEnabled(): Boolean {
        val navList = itemData.naviList ?: return false
        val bookList = itemData.bookList
        if (navList.size < 2 && !(navList.size == 1 && (bookList?.size ?: 0) >= 6)) {
            return false
        }
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_zone_entrance_item
    }

    /**
     * Inflates one view per NavItem with a null parent, so the layout params built below are the
     * only ones that apply to each child.
     */
    private fun addNaviViews(activity: FragmentActivity, container: LinearLayout, navList: List<NavItem>, bookList: List<BookInfo>?) {
        navList.forEachIndexed { index, navItem ->
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.xx_layout_zone_entrance_navi_view, null) as ConstraintLayout?
            val imageView = view?.getViewById(R.id.navi_view_bg) as ImageView?
            if (imageView != null) {
                if (NightModeUtil.isDarkMode()) {
                    YWImageLoader.displayImageSized(imageView, navItem.imageUrlDark)
                } else {
                    YWImageLoader.displayImageSized(imageView, navItem.imageUrl)
                }
            }
            val gradientView = view?.getViewById(R.id.navi_view_gradient)
            if (gradientView != null) {
                // Two entries plus a 12dp gap fit between 16dp side margins: at 1080px and density
                // 3, (1080 − 96 − 36) / 2 = 474px.
                gradientView.layoutParams.width = (YWDeviceUtil.getScreenWidth() - YWCommonUtil.dpToPx(16f) * 2 - YWCommonUtil.dpToPx(12f)) / 2
                val bgRes = getNaviBackground((bookList?.size ?: 0) != 0, index)
                gradientView.setBackgroundResource(bgRes)
            }
            val titleView = view?.getViewById(R.id.navi_view_title) as TextView?
            titleView?.text = navItem.title
            val contentView = view?.getViewById(R.id.navi_view_content) as TextView?
            contentView?.text = navItem.intro
            view?.setOnClickListener {
                onNaviClick(activity, navItem, it)
            }
            if (view != null) {
                bindNaviStats(view, navItem)
            }
            // -2 is LayoutParams.WRAP_CONTENT for both width and height.
            val layoutParams = LinearLayout.LayoutParams(-2, -2)
            if (index == 0) {
                layoutParams.marginStart = YWCommonUtil.dpToPx(16f)
            }
            // The 16dp end margin closes the strip only when no books follow; otherwise the 12dp
            // gap leads into the first cover.
            if (index == navList.size - 1 && (bookList?.size ?: 0) == 0) {
                layoutParams.marginEnd = YWCommonUtil.dpToPx(16f)
            } else {
                layoutParams.marginEnd = YWCommonUtil.dpToPx(12f)
            }
            container.addView(view, layoutParams)
        }
    }

    /**
     * Covers are built from cbId (0 when null), so a null id still produces a view.
     */
    private fun addBookViews(activity: FragmentActivity, container: LinearLayout, bookList: List<BookInfo>?, isFree: Boolean) {
        bookList?.forEachIndexed { index, book ->
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.xx_layout_zone_entrance_top_book_view, null) as ConstraintLayout?
            val imageView = view?.getViewById(R.id.top_book_view_img) as ImageView?
            imageView?.let {
                YWImageLoader.displayImageSized(it, UniteCover.getCoverUrl(book.cbId ?: 0L))
            }
            view?.setOnClickListener {
                onBookClick(activity, book, it)
            }
            if (view != null) {
                bindBookStats(view, book, isFree)
            }
            val layoutParams = LinearLayout.LayoutParams(-2, -2)
            // The last cover closes the strip with 16dp; earlier covers are spaced 8dp apart.
            if (index == bookList.size - 1) {
                layoutParams.rightMargin = YWCommonUtil.dpToPx(16f)
            } else {
                layoutParams.rightMargin = YWCommonUtil.dpToPx(8f)
            }
            container.addView(view, layoutParams)
        }
    }

    private fun bindNaviStats(itemView: View, navItem: NavItem) {
        // Entries whose title contains "全部" report "search"; all others report "ranking_list".
        val did = if (navItem.title?.contains("全部") == true) {
            "search"
        } else {
            "ranking_list"
        }
        StatisticsBinder.bindStatistical(itemView) { dataSet ->
            setNaviStats(did, dataSet)
        }
    }

    private fun bindBookStats(itemView: View, bookInfo: BookInfo, isFree: Boolean) {
        StatisticsBinder.bindStatistical(itemView) { dataSet ->
            setBookStats(isFree, bookInfo, dataSet)
        }
    }

    /**
     * Cycles three colours by index, and the starting colour shifts when books are present: with
     * books, index 4 gives 4 % 3 = 1 and so blue; without books it gives red.
     */
    private fun getNaviBackground(hasBook: Boolean, index: Int): Int {
        if (hasBook) {
            return when {
                index % 3 == 0 -> R.drawable.round_corner_rect_zone_navi_green_8dp
                index % 3 == 1 -> R.drawable.round_corner_rect_zone_navi_blue_8dp
                else -> R.drawable.round_corner_rect_zone_navi_red_8dp
            }
        } else {
            return when {
                index % 3 == 0 -> R.drawable.round_corner_rect_zone_navi_blue_8dp
                index % 3 == 1 -> R.drawable.round_corner_rect_zone_navi_red_8dp
                else -> R.drawable.round_corner_rect_zone_navi_green_8dp
            }
        }
    }

    companion object {
        /**
         * A failing qurl is printed and swallowed, so the click is still tracked.
         */
        private fun onNaviClick(activity: FragmentActivity, navItem: NavItem, view: View) {
            try {
                URLCenter.excuteURL(activity, navItem.qurl)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            EventTrackAgent.onClick(view)
        }

        private fun setNaviStats(did: String, dataSet: DataSet?) {
            dataSet?.put("did", did)
            dataSet?.put("x2", "3")
        }

        private fun onBookClick(activity: FragmentActivity, bookInfo: BookInfo, view: View) {
            MainBridge.jumpToBookDetail(activity, bookInfo.cbId ?: 0L, bookInfo.statParams)
            EventTrackAgent.onClick(view)
        }

        /**
         * The did value splits free and non-free zones; x5 carries the book id as built by
         * buildBidJson.
         */
        private fun setBookStats(isFree: Boolean, bookInfo: BookInfo, dataSet: DataSet?) {
            if (isFree) {
                dataSet?.put("did", "free_bid")
            } else {
                dataSet?.put("did", "story_bid")
            }
            dataSet?.put("x2", "3")
            dataSet?.put("x5", AppStaticUtils.buildBidJson(bookInfo.cbId.toString()))
        }
    }
}
