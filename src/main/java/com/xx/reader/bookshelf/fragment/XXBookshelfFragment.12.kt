package com.xx.reader.bookshelf.fragment

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.xx.reader.appconfig.Config
import com.xx.reader.bookshelf.DisplayMode
import com.xx.reader.bookshelf.SortBy
import com.xx.reader.bookshelf.config.XXBookShelfConfig
import com.xx.reader.bookshelf.ui.XXBookShelfAdPositionView
import com.xx.reader.common.utils.Utility
import com.ixlefen.baseutil.YWTimeUtil

class XXBookshelfFragment : ReaderBaseFragment(){

    companion object {
        private const val TAG = "XXBookShelfFragment"
    }

    private var curDisplayMode: DisplayMode = DisplayMode.GRID

    private var curSortMode: SortBy = SortBy.LATEST_READ

    private var simpleAd: RelativeLayout? = null
    private var complexAd: RelativeLayout? = null
    private var bookshelfList: RecyclerView? = null

    private var bookshelfHeader:View? = null

    private var layoutManager: GridLayoutManager? = null

    private var loadingFailedLayout: EmptyView? = null

    private var xxAdPosition: XXBookShelfAdPositionView? = null

    private var isSelectedAll = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The simpler banner replaces the card once the stored day count passes the threshold. The
        // style is chosen before today's count is updated below, so a new day takes effect on the
        // next view creation.
        if (Config.UserConfig.getAdStyleDay() > Config.UserConfig.getAdStyleDayThreshold()) {
            complexAd?.visibility = View.GONE
            simpleAd?.visibility = View.VISIBLE
            StatisticsBinder.bindStatistical(simpleAd, AppStaticButtonStat("banner_item", null, null, 6, null))
        } else {
            complexAd?.visibility = View.VISIBLE
            simpleAd?.visibility = View.GONE
            StatisticsBinder.bindStatistical(complexAd, AppStaticButtonStat("banner_card", null, null, 6, null))
        }

        // The day count rises at most once per calendar day. Storing the current time stops later
        // views on the same day from counting again.
        if (!YWTimeUtil.isSameDayMillis(Config.UserConfig.getAdStyleTime(),
                System.currentTimeMillis())) {
            Config.UserConfig.setAdStyleDay(Config.UserConfig.getAdStyleDay() + 1)
            Config.UserConfig.setAdStyleTime(System.currentTimeMillis())
        }

        // 上报新的书架属性，x5
        StatisticsBinder.bindPageStatistical(view, AppStaticPageStat("bookshelf", buildX5JsonForBookshelf(Utility.isNewDay(), XXBookShelfConfig.sortMode, Config.BookShelfDisplayModeConfig.getDisplayMode()), null, 4, null))
        // These observers are bound to the activity, so they stay active for the activity's
        // lifetime, not just this view's.
        bookshelfViewModel.getSignInInfoData().observe(requireActivity()) {
            onSignInInfoChanged(this, it)
        }

        bookshelfViewModel.getUpdateFlagData().observe(requireActivity()) {
            onUpdateFlagChanged(this, it)
        }
        bookshelfViewModel.getStatusFlagData().observe(requireActivity()) {
            onStatusFlagChanged(this, it)
        }

        bookshelfViewModel.getBookListData().observe(requireActivity()){
            onBookListChanged(this, it)
        }

        // The sort label is restored from config before the list is requested, so the header
        // matches the stored order.
        curSortMode = SortBy.fromValue(XXBookShelfConfig.sortMode)
        setSortTypeText(curSortMode)
        bookshelfViewModel.getAdInfoData().observe(requireActivity()) {
            refreshAdPosition(it)
        }

        bookshelfViewModel.getNewUserTimeData().observe(requireActivity()) {
            refreshNewUserTime(it)
        }

        // 书架展示类型
        curDisplayMode = DisplayMode.fromValue(Config.BookShelfDisplayModeConfig.getDisplayMode())
        // The layout manager follows the stored display mode and is set before the adapter is
        // created.
        layoutManager = createLayoutManager(curDisplayMode)
        bookshelfList?.layoutManager = layoutManager


        initContactBookAdapter()
        observeLiveDataBusEvents()
        registerReceiver()
        bindUbtForSomeView()

        // The error layout starts hidden and the list visible before any data arrives.
        loadingFailedLayout?.visibility = View.GONE
        bookshelfList?.visibility = View.VISIBLE
        checkYoungerModeAndSetVisibility(bookshelfHeader)
        checkYoungerModeAndSetVisibility(xxAdPosition)
        // 请求额外的书架好书
        if (!isYoungerMode()) {
            requestBesterBook()
            bookshelfViewModel.requestTopPosition()
            bookshelfViewModel.requestOperationInfo()
        }
        // 请求内置书
        checkYoungerModeAndAction {
            requestInternlBook()
        }

        // 请求书架列表
        requestBookshelfList()


    }

    fun setBackgroundAlpha(alpha: Float) {
        // Changing the alpha dims the whole activity window. If there is no activity this does
        // nothing, and any exception is logged and swallowed.
        try {
            val window = activity?.window
            if (window != null) {
                val attributes = window.attributes
                attributes.alpha = alpha
                window.attributes = attributes
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.i(TAG, "setBackgroundAlpha: ${e.message}", true)
        }
    }

    /**
     * 是否全选
     */
    fun setSelectedAll( selectedAll: Boolean){
        isSelectedAll = selectedAll
    }

    /**
     * showProgressDialog
     */
    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }



}
