/*
 * Drives the search filter tab bar on top of XXSearchTabView. It supplies the popup layout, popup
 * height, page id and a click handler for each tab. tabExpanded and expandedTab decide whether a
 * tab click opens that tab's popup or only clears the flag. bindTabInfo makes each popup dismiss
 * on a tap of its content or a touch outside it. Every dismissal path resets tabExpanded, so the
 * next click on a tab opens its popup again.
 */
package com.xx.reader.search.weight

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.PopupWindow
import com.qq.reader.module.bookstore.search.SearchTabInfo
import com.qq.reader.module.bookstore.search.XXSearchTabView
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.search.handler.SearchStatistics
import com.ixlefen.baseutil.YWCommonUtil

// 实现Tab变化逻辑
class XXSearchView:XXSearchTabView {

    /**
     * Fired at the start of each tab click, before the tab is selected or any popup opens.
     */
    interface PopupShowListener {
        fun onPopupShow()
    }

    private var tabExpanded: Boolean = false
    /**
     * Index of the tab whose popup was last opened; -1 means none has been opened yet.
     */
    private var expandedTab: Int = -1
    private var popupShowListener: PopupShowListener? = null

    var searchKeyWord:String?=null

    var popupShow: PopupShowListener?
        get() = popupShowListener
        set(value) {
            this.popupShowListener = value
        }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int):super(context,attrs,defStyleAttr){
    }

    constructor(context: Context?):super(context){

    }

    constructor(context: Context?, attrs: AttributeSet?):super(context,attrs)

    fun setSearchWord(word: String?) {
        searchKeyWord = word
    }

    override fun bindTabInfo(mTabInfo: SearchTabInfo) {
        super.bindTabInfo(mTabInfo)
        // Runs after the base binding, so the popups it created exist and can be wired here.
        val popMap = mTabPopups
        if (popMap != null) {
            for (i in 0 until popMap.size()) {
                popMap.keyAt(i)
                val popupWindow: PopupWindow = popMap.valueAt(i)
                // A tap anywhere on the popup content closes it and clears the flag, and the tap
                // is tracked.
                popupWindow.contentView.setOnClickListener(){
                    popupWindow.dismiss()
                    tabExpanded = false
                    EventTrackAgent.onClick(it)
                }
                popupWindow.isOutsideTouchable = true
                // Registers the popup's OK button for click statistics under the popup page id.
                popupWindow.contentView.findViewById<View>(R.id.btn_ok).let {
                    SearchStatistics.getInstance().statTextWithKey(it,"search_result_page_choose_window","","ok","")
                }
            }
        }
    }

    // 此处无需处理
    override fun onResetTabs() {
    }

    /**
     * Clicking tab 2 with nothing open shows its popup and records tab 2. Clicking it again only
     * clears the flag. Clicking tab 1 while tab 2 is recorded shows tab 1's popup.
     */
    private fun handleTabClick(view: View, i: Int) {
        try {
            val popupWindow = mTabPopups[i]
            //先触发一次监听
            popupShowListener?.onPopupShow()
            selectTab(i)
            // A click shows the popup unless this tab's popup is expanded; then the touch outside
            // has already dismissed it, so the click only clears the flag.
            if (!tabExpanded || expandedTab != i) {
                showPopup(i)
                tabExpanded = true
                expandedTab = i
            } else {
                tabExpanded = false
            }
            if (mTabStateListener != null) {
                // The state is read after the popup logic: 0 means the tab has no popup, 1 means
                // it is showing, and 2 means it exists but is hidden.
                val state = when {
                    popupWindow == null -> 0
                    popupWindow.isShowing -> 1
                    else -> 2
                }
                mTabStateListener.onTabStateChanged(i, state)
            }
            refreshTabColors(i)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Outside the try, so the click is tracked even when handling throws.
        EventTrackAgent.onClick(view)
    }

    override fun showPopup(i: Int) {
        super.showPopup(i)
    }

    override fun onPopDismiss(tabIndex: Int, confirmed: Boolean) {
        super.onPopDismiss(tabIndex, confirmed)
        // Clearing the flag here keeps the next click on any tab opening its popup.
        tabExpanded = false
    }

    // The back key and the search box's focus close the popup here, without onPopDismiss.
    override fun dismissPopup(activity: Activity?) {
        super.dismissPopup(activity)
        tabExpanded = false
    }

    override fun getLayoutRes(): Int {
        return R.layout.xx_search_tab_pop_layout
    }

    override fun getTabClickListener(i: Int): OnClickListener {
        // Every tab click goes through handleTabClick, which holds the expand and toggle logic.
        return OnClickListener { view -> handleTabClick(view, i) }

    }

    override fun getPopWindowPageId(): String {
        return "search_result_page_choose_window"
    }

    override fun getPopupHeight(): Int {
        //确保列表能显示全，不是最大高度
        return YWCommonUtil.dpToPx(490F)
    }
    override fun initViews(context: Context) {
        super.initViews(context)
    }

}
