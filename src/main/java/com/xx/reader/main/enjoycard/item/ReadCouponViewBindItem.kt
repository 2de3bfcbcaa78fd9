/*
 * Binds a ReadCoupon to the home read-coupon card: a header with a title, a subtitle and an
 * optional detail link, followed by a four-slot calendar strip with a detail panel for the
 * selected day. bindItem fills the header, then shows the calendar only when at least four
 * calendar entries exist and hands those entries to bindCalendar. Tapping a calendar slot goes
 * through selectCalendarItem, which rewrites selectedStatus on the shared CalendarItem objects and
 * rebinds the whole strip. Selection state therefore lives in the data list, not in the views. The
 * detail panel's colours and backgrounds are chosen from the selected day's useStatus.
 */
package com.xx.reader.main.enjoycard.item

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.ResourceUtil
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.main.enjoycard.bean.CalendarItem
import com.xx.reader.main.enjoycard.bean.ReadCoupon
import com.xx.reader.main.enjoycard.view.ReadCouponCalendarView
import com.ixlefen.baseutil.getColorFromRes
import com.ixlefen.baseutil.getDrawableFromRes
import com.ixlefen.baseutil.toDimensionInt

/**
 * Wraps a nullable ReadCoupon, which the base class exposes as data and which every method below
 * reads.
 */
class ReadCouponViewBindItem(e: ReadCoupon?) : BaseCommonViewBindItem<ReadCoupon>(e) {

    override fun getLayoutId(): Int {
        return R.layout.enjoy_card_home_read_coupon
    }

    override fun isEnabled(): Boolean {
        // The item counts as enabled only when data exists and its calendarList is non-null, and
        // bindItem refuses to bind otherwise.
        return data?.calendarList != null
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        if (!isEnabled()) {
            return false
        }
        // These local non-null copies let the rest of the method skip further null checks on data
        // and calendarList.
        val data = data ?: return false
        val calendarList = data.calendarList ?: return false

        val readCouponTitle = holder.getView(R.id.read_coupon_header_title) as TextView
        val readCouponDesc = holder.getView(R.id.read_coupon_header_sub_title) as TextView
        val readCouponDetailBtn = holder.getView(R.id.read_coupon_header_detail) as TextView
        readCouponTitle.text = data.title
        readCouponDesc.text = data.subTitle

        // TextUtils.isEmpty treats null as empty, so a missing or blank qdesc hides the detail
        // link.
        readCouponDetailBtn.visibility = if (TextUtils.isEmpty(data.qdesc)) View.GONE else View.VISIBLE
        readCouponDetailBtn.text = data.qdesc
        // The listener passes this item, so the URL is read from data when the link is tapped, not
        // when the view is bound.
        readCouponDetailBtn.setOnClickListener {
            openCouponUrl(activity, this, it)
        }

        // 对于不足四天的 trick 不显示
        hideCalendarDots(activity, holder)
        // The dots were just hidden so that a reused holder shows none from an earlier binding.
        // With four or more entries only indices 0..3 are shown, so a list of 7 binds the first
        // four and ignores the rest.
        calendarList.size.let {
            if (it < 4) {
                (holder.getView(R.id.calendar_group) as Group).visibility = View.GONE
                (holder.getView(R.id.coupon_group) as Group).visibility = View.GONE


                ((holder.getView(R.id.readCouponView0) as ReadCouponCalendarView).layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    // While the calendar is hidden, the first calendar view gets no top margin.
                    topMargin = 0
                }
            } else {
                (holder.getView(R.id.calendar_group) as Group).visibility = View.VISIBLE
                (holder.getView(R.id.coupon_group) as Group).visibility = View.VISIBLE

                bindCalendar(activity, holder, calendarList)
                ((holder.getView(R.id.readCouponView0) as ReadCouponCalendarView).layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    // Once the calendar is shown, the margin is restored to 10 converted through
                    // toDimensionInt.
                    topMargin = 10.toDimensionInt()
                }
            }
        }

        // Returning true reports that the view was bound. Every early exit above returns false.
        return true
    }

    /**
     * The qurl may be null, and it is passed to URLCenter unchanged.
     */
    private fun openCouponUrl(activity: FragmentActivity, homeReadCoupon: ReadCouponViewBindItem, it: View) {
        URLCenter.excuteURL(activity, homeReadCoupon.data?.qurl)
        EventTrackAgent.onClick(it)
    }

    /**
     * The four dot views are found by the names readCouponViewDot0 to readCouponViewDot3, with ids
     * resolved at runtime.
     */
    private fun hideCalendarDots(activity: FragmentActivity, holder: CommonViewHolder) {
        for (i in 0..3) {
            val dotId = ResourceUtil.getIdResId(activity, "readCouponViewDot$i")
            holder.getView<View>(dotId).visibility = View.GONE
        }
    }

    /**
     * Only the tapped index gets selectedStatus 1 and the other three get 0, while entries past
     * index 3 are left alone. The method needs at least four entries, which bindItem ensures
     * before any listener that calls it exists. The full rebind restyles the detail panel.
     */
    private fun selectCalendarItem(activity: FragmentActivity, holder: CommonViewHolder, calendarList: List<CalendarItem>, index: Int) {
        for (i in 0..3) {
            calendarList[i].selectedStatus = if (i == index) 1 else 0
        }
        bindCalendar(activity, holder, calendarList)
    }

    /**
     * The loop reads indices 0..3 directly, so the list must hold at least four items. If none of
     * them is selected, the detail panel keeps whatever it showed before.
     */
    private fun bindCalendar(activity: FragmentActivity, holder: CommonViewHolder, calendarList: List<CalendarItem>) {
        var currentCalendarItem: CalendarItem? = null
        for (i in 0..3) {
            val calendarItem = calendarList[i]
            // When several items report selected, the last one wins. For example, with items 1 and
            // 3 selected, the panel shows item 3.
            currentCalendarItem = if (calendarItem.isSelected()) calendarItem else currentCalendarItem
            val calendarId = ResourceUtil.getIdResId(activity, "readCouponView$i")
            val calendarView = holder.getView(calendarId) as ReadCouponCalendarView
            calendarView.bind(calendarItem)
            // The listener captures i and the same list, so a tap mutates the shared items before
            // the strip is redrawn.
            calendarView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    selectCalendarItem(activity, holder, calendarList, i)
                    EventTrackAgent.onClick(v)
                }
            })
            // A slot's dot is visible only when its useStatus is 1.
            holder.getView<View>(ResourceUtil.getIdResId(activity, "readCouponViewDot$i")).visibility = if (calendarItem.useStatus == 1) View.VISIBLE else View.GONE
        }

        currentCalendarItem?.let { calendarItem ->
            val readCouponContentBg = holder.getView<View>(R.id.read_coupon_content_bg)
            val readCouponTitle = holder.getView(R.id.read_coupon_title) as TextView
            val readCouponDesc = holder.getView(R.id.read_coupon_description) as TextView
            val readCouponAction = holder.getView(R.id.action_fl) as FrameLayout
            val readCouponActionBtn = holder.getView(R.id.read_coupon_btn) as TextView

            readCouponTitle.text = calendarItem.mainTitle
            readCouponDesc.text = calendarItem.subTitle
            readCouponActionBtn.text = calendarItem.useStatusText
            // The listener captures this day's item, so the action opens that item's qurl. Each
            // rebind replaces the listener.
            readCouponActionBtn.setOnClickListener {
                openActionUrl(activity, calendarItem, it)
            }

            // Dark mode changes only the background drawables below, never the text colours.
            val isDarkMode = NightModeUtil.isDarkMode()
            // A useStatus outside 0..3 updates only the texts and the click listener, and keeps
            // the colours and backgrounds from the previous binding.
            when (calendarItem.useStatus) {
                0 -> {
                    readCouponTitle.setTextColor(getColorFromRes(R.color.neutral_content, activity))
                    readCouponDesc.setTextColor(getColorFromRes(R.color.neutral_content_medium_p48, activity))
                    readCouponActionBtn.setTextColor(getColorFromRes(R.color.upsell_content_on_emphasis, activity))
                    // Compound drawables are cleared because a reused view may still carry the
                    // arrow from status 1.
                    readCouponActionBtn.setCompoundDrawables(null, null, null, null)
                    readCouponAction.setBackgroundResource(R.drawable.read_coupon_action_bg_orange)
                    readCouponContentBg.setBackgroundResource(if (isDarkMode) R.drawable.read_coupon_content_bg_dark else R.drawable.read_coupon_content_bg)
                }

                1 -> {
                    readCouponTitle.setTextColor(getColorFromRes(R.color.neutral_content, activity))
                    readCouponDesc.setTextColor(getColorFromRes(R.color.neutral_content_medium_p48, activity))
                    readCouponActionBtn.setTextColor(getColorFromRes(R.color.upsell_content_on_emphasis, activity))
                    getDrawableFromRes(R.drawable.ic_arrow_right_small, activity)?.let {
                        // setCompoundDrawables draws nothing unless bounds are set, so the bounds
                        // are taken from the drawable's minimum size.
                        it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
                        readCouponActionBtn.setCompoundDrawables(null, null, it, null)
                    }
                    readCouponAction.setBackgroundResource(R.drawable.read_coupon_action_bg_orange)
                    readCouponContentBg.setBackgroundResource(if (isDarkMode) R.drawable.read_coupon_content_bg_dark else R.drawable.read_coupon_content_bg)
                    StatisticsBinder.bindStatistical(readCouponActionBtn, AppStaticButtonStat("cdcoupon"))
                }

                2 -> {
                    readCouponTitle.setTextColor(getColorFromRes(R.color.neutral_content, activity))
                    readCouponDesc.setTextColor(getColorFromRes(R.color.neutral_content_medium_p48, activity))
                    readCouponActionBtn.setTextColor(getColorFromRes(R.color.disabled_content, activity))
                    readCouponActionBtn.setCompoundDrawables(null, null, null, null)
                    // Passing 0 removes the action background, which leaves the button text on the
                    // panel.
                    readCouponAction.setBackgroundResource(0)
                    readCouponContentBg.setBackgroundResource(if (isDarkMode) R.drawable.read_coupon_content_bg_dark else R.drawable.read_coupon_content_bg)
                }

                3 -> {
                    readCouponTitle.setTextColor(getColorFromRes(R.color.disabled_content, activity))
                    readCouponDesc.setTextColor(getColorFromRes(R.color.disabled_content, activity))
                    readCouponActionBtn.setTextColor(getColorFromRes(R.color.disabled_content, activity))
                    readCouponActionBtn.setCompoundDrawables(null, null, null, null)
                    readCouponAction.setBackgroundResource(if (isDarkMode) R.drawable.read_coupon_action_bg_dark else R.drawable.read_coupon_action_bg_white)
                    readCouponContentBg.setBackgroundResource(if (isDarkMode) R.drawable.read_coupon_content_bg_dark else R.drawable.read_coupon_content_bg)
                }
            }
        }
    }

    /**
     * The URL comes from the calendar day captured at bind time, and the tap is then reported for
     * tracking.
     */
    private fun openActionUrl(activity: FragmentActivity, calendarItem: CalendarItem, it: View) {
        URLCenter.excuteURL(activity, calendarItem.qurl)
        EventTrackAgent.onClick(it)
    }
}
