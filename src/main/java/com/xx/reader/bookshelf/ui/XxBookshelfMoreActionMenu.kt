/*
 * Shows a bookshelf popup menu with an edit entry and a display-mode toggle, shown below an anchor
 * view. Either click first dismisses the popup, then forwards the event to the listener and
 * reports it to EventTrackAgent. The displayMode field, set through setDisplayMode, decides which
 * mode the toggle requests and which label and icon it shows. Statistics are bound to the whole
 * layout and to each button when the menu is built.
 */
package com.xx.reader.bookshelf.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookPopupWindow
import com.xx.reader.bookshelf.DisplayMode
import com.xx.reader.bookshelf.impl.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil

class XxBookshelfMoreActionMenu(context: Context) {

    private var popupWindow : PopupWindow? = null
    private var editButton : TextView? = null
    private var switchModeButton : TextView? = null
    private var menuClickListener : XxBookshelfMenuClickListener? = null
    /**
     * Stays GRID until setDisplayMode is called, so an untouched menu requests LIST.
     */
    private var displayMode : DisplayMode? = DisplayMode.GRID
    private val context = context

    init {
        val lInflater = LayoutInflater.from(context)
        val layout = lInflater.inflate(R.layout.xx_bookshelf_more_action_popup,null)

        popupWindow = HookPopupWindow(layout,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow?.isFocusable = true
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        popupWindow?.isOutsideTouchable = true

        editButton = layout?.findViewById(R.id.bookshelf_pop_menu_edit_book)
        switchModeButton = layout?.findViewById(R.id.bookshelf_pop_menu_switch_display_mode)

        editButton?.setOnClickListener {
            onEditClicked(it)
        }

        switchModeButton?.setOnClickListener {
            onSwitchModeClicked(it)
        }

        // When statistics are collected for the layout, this fills in the page id and the x2
        // value.
        StatisticsBinder.bindStatistical(layout) {
            addStatisticsParams(it)
        }

        StatisticsBinder.bindStatistical(editButton,AppStaticButtonStat("edit"))
        StatisticsBinder.bindStatistical(switchModeButton,AppStaticButtonStat("display_switch"))
    }

    private fun onEditClicked(view: View){
        popupWindow?.dismiss()
        menuClickListener?.onEditClick(view)
        EventTrackAgent.onClick(view)
    }

    /**
     * GRID requests LIST, and any other value, null included, requests GRID. The menu does not
     * update its own displayMode, so the caller must call setDisplayMode afterwards.
     */
    private fun onSwitchModeClicked(view: View){
        popupWindow?.dismiss()

        if (displayMode == DisplayMode.GRID){
            menuClickListener?.onDisplayModeSwitch(DisplayMode.LIST)
        }else
            menuClickListener?.onDisplayModeSwitch(DisplayMode.GRID)

        EventTrackAgent.onClick(view)
    }

    private fun addStatisticsParams(dataSet: DataSet?){
        dataSet?.put("pdid","bookshelf_manage_window")
        dataSet?.put("x2","1")
    }

    fun setMenuClickListener(listener: XxBookshelfMenuClickListener?){
        menuClickListener = listener
    }

    /**
     * Only GRID switches to the grid-named icon; LIST or null keeps the list-named icon. The
     * leading space in each label separates it from the icon.
     */
    fun setDisplayMode(displayMode: DisplayMode?){
        this.displayMode = displayMode
        var icon = R.drawable.ic_bookshelf_switch_list_mode
        if (displayMode == DisplayMode.GRID){
            switchModeButton?.setText(" 列表模式")
            icon = R.drawable.ic_bookshelf_switch_grid_mode
        }else{
            switchModeButton?.setText(" 图墙模式")
        }

        switchModeButton?.setCompoundDrawablesWithIntrinsicBounds(YWResUtil.getDrawable2(context,icon),null,null,null)
    }

    fun showAsDropDownAt(view : View?){
        if (view == null) return
        // The result puts the popup's left edge 90 dp left of the anchor's right edge. At 3x
        // density with a 40 px anchor: 270 − 40 = 230, and the x offset of −230 moves the popup
        // 230 px left, 8 dp below the anchor.
        val leftPadding = YWCommonUtil.dpToPx(90f) - view.width
        popupWindow?.showAsDropDown(view,-leftPadding,YWCommonUtil.dpToPx(8f))
    }

    /**
     * Receives the menu's clicks; onDisplayModeSwitch gets the mode being requested, not the
     * current one.
     */
    interface XxBookshelfMenuClickListener{

        fun onDisplayModeSwitch(displayMode: DisplayMode)

        fun onEditClick(view: View)
    }


}
