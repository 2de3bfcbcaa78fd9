/*
 * Builds a row of navigation entrances from the card's naviList, one inflated view per NavItem.
 * Each view shows a light or dark icon, a title and an optional corner-mark badge, and opens the
 * item's qurl when tapped. bindItem clears the row and rebuilds it on every bind, stretching each
 * entry to an equal weighted share of the width. A click-statistics binder is attached only to
 * entries that carry a non-empty did.
 */
package com.xx.reader.main.bookstore.item

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.main.bookstore.bean.CardRootBean
import com.xx.reader.main.bookstore.bean.NavItem
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class MainEntranceViewItem(cardRootBean: CardRootBean) : BaseBookStoreViewBindItem(cardRootBean) {

    private val logTag = "MainEntranceViewItem"

    /**
     * Holds the row container from the latest bind; it is reassigned on every bindItem call.
     */
    private var viewGroup: LinearLayout? = null

    /**
     * The view is inflated with a null parent, so the root's XML layout params are ignored;
     * bindItem supplies the LinearLayout params when it adds the view.
     */
    private fun createEntranceView(activity: Activity, item: NavItem): View {
        val rootView = LayoutInflater.from(activity).inflate(R.layout.bookstore_main_entrance_item, null)

        val iconIv: ImageView = rootView.findViewById(R.id.bookstore_main_entrance_icon)
        val categoryTv: TextView = rootView.findViewById(R.id.bookstore_main_entrance_label)
        val cornerMarkTv: TextView = rootView.findViewById(R.id.bookstore_main_entrance_corner_tip)

        if (NightModeUtil.isDarkMode()) {
            YWImageLoader.displayImageSized(iconIv, item.imageUrlDark)
        } else {
            YWImageLoader.displayImageSized(iconIv, item.imageUrl)
        }

        categoryTv.text = item.title

        // An empty or null corner mark removes the badge from layout entirely (GONE), so it takes
        // no space.
        if (!TextUtils.isEmpty(item.cornerMark)) {
            cornerMarkTv.visibility = View.VISIBLE
            cornerMarkTv.text = item.cornerMark
        } else {
            cornerMarkTv.visibility = View.GONE
        }

        val bgColor = YWResUtil.getColor(activity, R.color.negative_content)
        // The badge's bottom-left corner uses a quarter of the base radius. For example, an 8 px
        // base radius gives 8 px on three corners and 2 px on that corner.
        val radius = YWResUtil.getDimension2(activity, R.dimen.common_dp_8)
        val radiusR = radius / 4
        // A fresh drawable is built for each entry, so no two badges share one mutable background.
        val drawable = GradientDrawable().apply {
            //顺序为：左上角，右上角，右下角，左下角
            cornerRadii = floatArrayOf(
                radius,
                radius,
                radius,
                radius,
                radius,
                radius,
                radiusR,
                radiusR
            )
        }
        drawable.color = ColorStateList.valueOf(bgColor)

        cornerMarkTv.background = drawable

        rootView.setOnClickListener {
            openNavItem(activity, item, it)
        }
        return rootView
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // The parent's bindItem runs first, and its return value is ignored here.
        super.bindItem(holder, activity)

        viewGroup = holder.getView(R.id.bookstore_main_entrance_viewgroup) as LinearLayout?

        val cardRootBean = getData() as CardRootBean
        val navList = cardRootBean.naviList
        // A missing container or a null naviList makes binding return false without touching the
        // row.
        if (viewGroup == null || navList == null) {
            Logger.i(logTag, "bindView failed. viewGroup == null || naviList == null", true)
            return false
        }
        // The holder can be rebound, so the old entrances are removed first; without this, each
        // rebind would append another full set.
        viewGroup?.removeAllViews()
        navList.forEach {
            val entranceView = createEntranceView(activity, it)
            // Width 0 with weight 1 splits the row evenly. For example, four NavItems each get a
            // quarter of the width.
            val layoutParams = LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
            )
            viewGroup?.addView(entranceView, layoutParams)
            if (!TextUtils.isEmpty(it.did)) {
                StatisticsBinder.bindStatistical(entranceView, AppStaticButtonStat(it.did!!))
            }
        }
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.bookstore_main_entrance_layout
    }

    companion object {
        /**
         * Executes the item's qurl, then records the click on the tapped view.
         */
        private fun openNavItem(context: Activity, naviItem: NavItem, it: View) {
            URLCenter.excuteURL(context, naviItem.qurl)
            EventTrackAgent.onClick(it)
        }
    }
}
