/*
 * A drop-down popup with two rows for choosing the bookshelf sort order. The init block inflates
 * the menu, bolds the row for the order passed in, and wires each row to report its SortBy through
 * clickListener and then dismiss. It also configures the PopupWindow and statistics bindings.
 * Every dismissal, whether from a row click or an outside touch, is reported through
 * clickListener.onDismiss. Callers set clickListener and then call showAsDropDown.
 */
package com.xx.reader.bookshelf.ui

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookPopupWindow
import com.xx.reader.bookshelf.SortBy
import com.xx.reader.bookshelf.impl.R

class SortActionMenu(private val context: Context, currentSortBy: SortBy) {

    /**
     * Assigned in init after the listeners are attached; since clicks can only happen once it is
     * shown, the rows never see it null.
     */
    private var mPopupWindow: PopupWindow? = null

    /**
     * Read at click and dismiss time, so it may be set after construction. While it is null,
     * choices are dropped, but the popup still closes.
     */
    var clickListener: ClickListener? = null

    init {
        val sortMenuView = LayoutInflater.from(context).inflate(R.layout.bs_pop_sort_type,null)
        val recentlyReadLayout = sortMenuView.findViewById<LinearLayout>(R.id.ll_sort_recently_read)
        val updateLayout = sortMenuView.findViewById<LinearLayout>(R.id.ll_recently_update)
        // Only these two text views are force-unwrapped; the row layouts use safe calls, so a
        // missing row just gets no listener.
        val recentlyReadTv = sortMenuView.findViewById<TextView>(R.id.tv_sort_recently_read)!!
        val recentlyUpdateTv = sortMenuView.findViewById<TextView>(R.id.tv_sort_recently_update)!!
        // Any value other than LATEST_READ bolds the update row.
        if (currentSortBy == SortBy.LATEST_READ) {
            recentlyReadTv.typeface = Typeface.DEFAULT_BOLD
        } else {
            recentlyUpdateTv.typeface = Typeface.DEFAULT_BOLD
        }

        recentlyReadLayout?.setOnClickListener {
            // The listener is called before dismiss(), so onSortSelected reaches the caller ahead
            // of onDismiss.
            clickListener?.onSortSelected(SortBy.LATEST_READ)
            mPopupWindow?.dismiss()
            EventTrackAgent.onClick(it)
        }
        updateLayout?.setOnClickListener {
            clickListener?.onSortSelected(SortBy.LATEST_UPDATE)
            mPopupWindow?.dismiss()
            EventTrackAgent.onClick(it)
        }

        mPopupWindow = HookPopupWindow(sortMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Adds page-level stat parameters to the whole menu view; the two rows share one button
        // stat below.
        StatisticsBinder.bindStatistical(sortMenuView) { dataSet ->
            dataSet?.apply {
                put("pdid", "sort_switch_window")
                put("x2", "1")
            }
        }
        StatisticsBinder.bindStatistical(recentlyReadLayout, AppStaticButtonStat("sort_switch"))
        StatisticsBinder.bindStatistical(updateLayout, AppStaticButtonStat("sort_switch"))

        mPopupWindow?.isOutsideTouchable = true
        // Outside touches are enabled and a transparent background drawable is set, which lets a
        // tap outside close the popup.
        mPopupWindow?.setBackgroundDrawable(ColorDrawable())
        mPopupWindow?.setOnDismissListener {
            clickListener?.onDismiss()
        }
    }

    fun showAsDropDown(anchor: View?, offsetY: Int) {
        // A null anchor shows nothing.
        anchor ?: return
        // Anchors below the view with no horizontal shift and the caller's vertical offset.
        mPopupWindow?.showAsDropDown(anchor, 0, offsetY, Gravity.BOTTOM)
    }

    interface ClickListener {
        fun onSortSelected(sortBy: SortBy)
        fun onDismiss()
    }
}
