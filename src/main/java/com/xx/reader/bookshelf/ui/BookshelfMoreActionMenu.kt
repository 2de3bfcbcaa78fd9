/*
 * Builds and drives the bookshelf's overflow popup, which holds an edit entry, a grid/list switch
 * and a sort-order radio group. The constructor inflates the layout into a focusable popup. It
 * wires each control to dismiss the popup, notify the BookshelfMenuClickListener and report a
 * click event, and it binds statistics tags. The owner calls setListener, then setDisplayMode and
 * setSortBy to mirror the current shelf state, and finally showAt to open the menu under an anchor
 * view. displayMode is the shared state the switch button reads to decide which mode to request.
 */
package com.xx.reader.bookshelf.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookPopupWindow
import com.xx.reader.R
import com.xx.reader.bookshelf.DisplayMode
import com.xx.reader.bookshelf.SortBy
import com.ixlefen.baseutil.YWResUtil

class BookshelfMoreActionMenu(private val context: Context) {

    private var popupWindow: PopupWindow?
    private var editView: TextView? = null
    private var switchModeView: TextView? = null
    private var sortGroup: RadioGroup? = null
    private var latestAddButton: RadioButton? = null
    private var latestReadButton: RadioButton? = null
    private var latestUpdateButton: RadioButton? = null

    private var listener: BookshelfMenuClickListener? = null

    /**
     * These defaults apply until setDisplayMode or setSortBy is called; the switch click reads
     * displayMode to pick the opposite mode.
     */
    private var displayMode: DisplayMode? = DisplayMode.GRID
    private var sortBy: SortBy? = SortBy.LATEST_ADD

    init {
        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(R.layout.bookshelf_more_action_popup, null)
        val width: Int = YWResUtil.getDimension2(context, R.dimen.common_dp_120).toInt()
        popupWindow = HookPopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow?.isFocusable = true
        popupWindow?.isOutsideTouchable = true
        editView = contentView.findViewById(R.id.bookshelf_pop_menu_edit_book)
        switchModeView = contentView.findViewById(R.id.bookshelf_pop_menu_switch_display_mode)
        sortGroup = contentView.findViewById(R.id.bookshelf_pop_menu_sort_type)
        latestAddButton = contentView.findViewById(R.id.bookshelf_pop_menu_sort_by_latest_add)
        latestReadButton = contentView.findViewById(R.id.bookshelf_pop_menu_sort_by_latest_read)
        latestUpdateButton = contentView.findViewById(R.id.bookshelf_pop_menu_sort_by_latest_update)

        editView?.setOnClickListener {
            popupWindow?.dismiss()
            listener?.onEditClick(it)
            EventTrackAgent.onClick(it)
        }
        // Requests the opposite of the stored mode but leaves displayMode unchanged; the label,
        // the icon and the stored value change only through setDisplayMode.
        switchModeView?.setOnClickListener {
            popupWindow?.dismiss()
            if (displayMode == DisplayMode.GRID) {
                listener?.onDisplayModeChanged(DisplayMode.LIST)
            } else {
                listener?.onDisplayModeChanged(DisplayMode.GRID)
            }
            EventTrackAgent.onClick(it)
        }
        // Fires for user taps and also for sortGroup.check in setSortBy when the checked id
        // changes, so syncing the sort there also dismisses the popup and calls onSortChanged. An
        // unmatched id, such as -1 after a clear, maps to LATEST_READ.
        sortGroup?.setOnCheckedChangeListener { group, checkedId ->
            popupWindow?.dismiss()
            listener?.onSortChanged(
                when (checkedId) {
                    latestAddButton?.id -> SortBy.LATEST_ADD
                    latestReadButton?.id -> SortBy.LATEST_READ
                    latestUpdateButton?.id -> SortBy.LATEST_UPDATE
                    else -> SortBy.LATEST_READ
                }
            )
            EventTrackAgent.trackViewClickDirect(group.findViewById(checkedId))
            EventTrackAgent.trackRadioGroupCheck(group, checkedId)
        }

        StatisticsBinder.bindStatistical(contentView, AppStaticPageStat("bookshelf_menu"))
        StatisticsBinder.bindStatistical(editView, AppStaticButtonStat("edit_book"))
        StatisticsBinder.bindStatistical(latestAddButton, AppStaticButtonStat("recent_add"))
        StatisticsBinder.bindStatistical(latestReadButton, AppStaticButtonStat("recent_read"))
        StatisticsBinder.bindStatistical(latestUpdateButton, AppStaticButtonStat("recent_update"))
    }

    fun setListener(listener: BookshelfMenuClickListener?) {
        this.listener = listener
    }

    /**
     * The label offers the mode to switch to. In GRID it reads list mode, shows the list icon and
     * reports "list". Any other value, including null, shows grid mode and reports "picture".
     */
    fun setDisplayMode(displayMode: DisplayMode?) {
        this.displayMode = displayMode
        var drawable = 0
        if (this.displayMode == DisplayMode.GRID) {
            switchModeView?.text = " 列表模式"
            drawable = R.drawable.xx_ic_bookshelf_switch_list_mode
        } else {
            switchModeView?.text = " 图墙模式"
            drawable = R.drawable.xx_ic_bookshelf_switch_grid_mode
        }
        switchModeView?.setCompoundDrawablesWithIntrinsicBounds(
            YWResUtil.getDrawable2(context, drawable),
            null,
            null,
            null
        )

        if (this.displayMode == DisplayMode.GRID) {
            StatisticsBinder.bindStatistical(switchModeView, AppStaticButtonStat("list"))
        } else {
            StatisticsBinder.bindStatistical(switchModeView, AppStaticButtonStat("picture"))
        }
    }

    /**
     * A null sortBy is ignored and the old selection stays. A null button id, from a view not
     * found in the layout, also returns without checking anything.
     */
    fun setSortBy(sortBy: SortBy?) {
        if (sortBy == null) return
        this.sortBy = sortBy
        val checkedId = when (sortBy) {
            SortBy.LATEST_ADD -> latestAddButton?.id
            SortBy.LATEST_READ -> latestReadButton?.id
            SortBy.LATEST_UPDATE -> latestUpdateButton?.id
        }
        checkedId ?: return
        sortGroup?.check(checkedId)
    }

    /**
     * dx is 130dp minus the anchor width, and the popup is 120dp wide, so its right edge lands
     * 10dp left of the anchor's right edge. For example, at 3x density with a 90px anchor, dx =
     * 390 - 90 = 300. The popup then spans anchor.left-300 to anchor.left+60, which is 30px inside
     * anchor.right.
     */
    fun showAt(view: View?) {
        if (view == null) return
        val dx: Float =
            YWResUtil.getDimension2(context, R.dimen.common_dp_130) - view.width
        popupWindow?.showAsDropDown(view, -dx.toInt(), 0)
    }

    /**
     * Every callback runs after the popup has already been dismissed.
     */
    interface BookshelfMenuClickListener {
        // 切换书架展示模式
        fun onDisplayModeChanged(displayMode: DisplayMode)

        // 书籍排列方式切换
        fun onSortChanged(sortBy: SortBy)

        // 点击编辑
        fun onEditClick(view: View)
    }
}
