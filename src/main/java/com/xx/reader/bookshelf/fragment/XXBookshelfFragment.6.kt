package com.xx.reader.bookshelf.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.widget.SwipeRefreshLayout
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.pageframe.PageFrameActivityLauncher
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.EmptyView
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.ui.XXBookShelfAdPositionView
import com.xx.reader.bookshelf.viewmodel.XXProfileHistoryPageViewModel
import com.xx.reader.inter.INoDoubleOnClickListener
import com.xx.reader.widget.XXBookTimeItemTitlePartView

/**
 * Bookshelf tab. It holds nullable references to its views, which initView fills from the inflated
 * root.
 */
class XXBookshelfFragment : ReaderBaseFragment() {

    companion object {
        private const val TAG = "XXBookShelfFragment"
    }

    private var appBarLayout: AppBarLayout? = null
    private var tvSortType: TextView? = null
    private var llSortType: LinearLayout? = null
    private var rvFilterType: RecyclerView? = null
    private var ivFilterType: ImageView? = null
    private var tvFilterType: TextView? = null
    private var llFilterType: LinearLayout? = null
    private var ivSortTypeIcon: ImageView? = null
    private var bookshelfRootView: View? = null
    private var bookshelfSearch: LinearLayout? = null
    private var bookshelfSearchIv: ImageView? = null
    private var bookshelfHistory: LinearLayout? = null
    private var bookshelfHistoryIv: ImageView? = null
    private var bookshelfMenu: LinearLayout? = null
    private var bookshelfMenuIv: ImageView? = null
    private var bookshelfEditFinish: TextView? = null
    private var bookshelfEditFooter: LinearLayout? = null

    private var bookshelfLeft: LinearLayout? = null
    private var bookshelfTitle: RelativeLayout? = null
    private var bookshelfEditTitle: RelativeLayout? = null

    private var editSelectedAllTv: TextView? = null
    private var editSelectedAllIv: ImageView? = null
    private var editSelectedAllContainer: LinearLayout? = null

    private var bookshelfEditTop: TextView? = null
    private var bookshelfEditGroup: TextView? = null

    private var bookshelfEditDelete: TextView? = null


    private var bookshelfHeader: View? = null


    private var simpleAd: RelativeLayout? = null
    private var complexAd: RelativeLayout? = null
    private var xxGuideView: ImageView? = null
    private var bookshelfScore: LinearLayout? = null
    private var bookshelfScoreTip: TextView? = null
    private var bookshelfRecommendName: TextView? = null
    private var bookshelfRecommendDesc: TextView? = null
    private var bookshelfRecommendReason: TextView? = null

    private var bookshelfBookCover0: ImageView? = null

    private var bookshelfBookCover1: ImageView? = null
    private var bookshelfBookCover2: ImageView? = null
    private var bookshelfTip: TextView? = null
    private var bookshelfLoginTitle: TextView? = null
    private var bookshelfLoginSubTitle: TextView? = null
    private var bookshelfSignIn: TextView? = null
    private var signTodayReadTimeLl: LinearLayout? = null
    private var signTodayReadTime: TextView? = null

    private var bookshelfPullDown: SwipeRefreshLayout? = null
    private var loadingFailedLayout: EmptyView? = null
    private var bookshelfList: RecyclerView? = null

    private var xxAdPosition: XXBookShelfAdPositionView? = null
    private var mXXBookTimeItemView: XXBookTimeItemTitlePartView? = null
    private var mXXBookTimeItemViewll: LinearLayout? = null
    private var bookshelfFilterll: LinearLayout? = null

    private var onOffsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null
    /**
     * While true, every scroll event keeps pull-to-refresh disabled, so a drag cannot start a
     * refresh during editing.
     */
    private var isInEditMode = false
    /**
     * AppBarLayout reports 0 when fully expanded and negative values as it collapses, so
     * pull-to-refresh below requires a value of at least 0.
     */
    private var appBarVerticalOffset = 0

    /**
     * Finds views, then attaches click handlers and statistics bindings. The bookshelf data load
     * is started last, so every view and listener is in place before any data arrives.
     */
    private fun initView(bookshelfRootView: View) {
        this.bookshelfRootView = bookshelfRootView
        bookshelfSearch = bookshelfRootView.findViewById(R.id.bookshelf_search)
        bookshelfSearch?.setOnClickListener { view ->
            goSearch()
            EventTrackAgent.onClick(view)
        }
        StatisticsBinder.bind(bookshelfSearch, AppStaticButtonStat("search"))
        bookshelfHistory = bookshelfRootView.findViewById(R.id.bookshelf_history)
        bookshelfHistory?.setOnClickListener { view ->
            PageFrameActivityLauncher.launch(
                activity, "/bookBrowse/profile_history",
                LaunchParams.Builder().setTitle("\u6d4f\u89c8\u8bb0\u5f55").setPullRefreshEnable(true)
                    .setLoadMoreEnable(false)
                    .setViewModelClass(XXProfileHistoryPageViewModel::class.java).build()
            )
            EventTrackAgent.onClick(view)
        }
        StatisticsBinder.bind(bookshelfHistory, AppStaticButtonStat("history"))
        bookshelfMenu = bookshelfRootView.findViewById(R.id.bookshelf_menu)
        bookshelfMenu?.setOnClickListener { view ->
            showMoreMenu()
            EventTrackAgent.onClick(view)
        }
        bookshelfSearchIv = bookshelfRootView.findViewById(R.id.bookshelf_search_iv)
        bookshelfHistoryIv = bookshelfRootView.findViewById(R.id.bookshelf_history_iv)
        bookshelfMenuIv = bookshelfRootView.findViewById(R.id.bookshelf_menu_iv)
        // Runs after the search, history and menu icons have been assigned.
        setBackground()
        xxAdPosition = bookshelfRootView.findViewById(R.id.bookshelf_advertisement_position)
        mXXBookTimeItemView = bookshelfRootView.findViewById(R.id.all_free_time_view)
        mXXBookTimeItemViewll = bookshelfRootView.findViewById(R.id.all_free_time_view_ll)
        bookshelfFilterll = bookshelfRootView.findViewById(R.id.bookshelf_filter_ll)
        bookshelfEditFinish = bookshelfRootView.findViewById(R.id.bookshelf_edit_finish)
        // The edit-mode buttons share pdid "bookshelf_edit", dt "button" and x2 "3", and differ
        // only in did. The values are put only when the dataset passed in is non-null.
        StatisticsBinder.bind(bookshelfEditFinish) { dataSet ->
            dataSet?.put("pdid", "bookshelf_edit")
            dataSet?.put("dt", "button")
            dataSet?.put("did", "complete")
            dataSet?.put("x2", "3")
        }
        bookshelfEditFinish?.setOnClickListener { view ->
            exitEditMode()
            EventTrackAgent.onClick(view)
        }
        bookshelfEditFooter = bookshelfRootView.findViewById(R.id.bookshelf_edit_footer)
        bookshelfEditTop = bookshelfRootView.findViewById(R.id.bookshelf_edit_top)
        StatisticsBinder.bind(bookshelfEditTop) { dataSet ->
            dataSet?.put("pdid", "bookshelf_edit")
            dataSet?.put("dt", "button")
            dataSet?.put("did", "top")
            dataSet?.put("x2", "3")
            // buildX5JsonForTop() runs when the callback fills the dataset, not when binding
            // happens, so its value reflects the state at that moment.
            dataSet?.put("x5", buildX5JsonForTop())
        }
        bookshelfEditGroup = bookshelfRootView.findViewById(R.id.bookshelf_edit_group)
        StatisticsBinder.bind(bookshelfEditGroup) { dataSet ->
            dataSet?.put("pdid", "bookshelf_edit")
            dataSet?.put("dt", "button")
            dataSet?.put("did", "group_to")
            dataSet?.put("x2", "3")
        }
        bookshelfEditDelete = bookshelfRootView.findViewById(R.id.bookshelf_edit_delete)
        StatisticsBinder.bind(bookshelfEditDelete) { dataSet ->
            dataSet?.put("pdid", "bookshelf_edit")
            dataSet?.put("dt", "button")
            dataSet?.put("did", "delete")
            dataSet?.put("x2", "3")
        }
        bookshelfLeft = bookshelfRootView.findViewById(R.id.bookshelf_left)
        bookshelfTitle = bookshelfRootView.findViewById(R.id.bookshelf_title)
        bookshelfEditTitle = bookshelfRootView.findViewById(R.id.bookshelf_edit_title)
        editSelectedAllTv = bookshelfRootView.findViewById(R.id.edit_selected_all_tv)
        editSelectedAllIv = bookshelfRootView.findViewById(R.id.edit_selected_all_iv)
        editSelectedAllContainer = bookshelfRootView.findViewById(R.id.edit_selected_all_container)
        StatisticsBinder.bind(editSelectedAllContainer) { dataSet ->
            dataSet?.put("pdid", "bookshelf_edit")
            dataSet?.put("dt", "button")
            dataSet?.put("did", "select_all")
            dataSet?.put("x2", "3")
            // Like the top button, x5 is computed each time the dataset is filled.
            dataSet?.put("x5", buildX5JsonForSelectAll())
        }
        editSelectedAllContainer?.setOnClickListener { view -> onSelectAllClick(this, view) }
        StatisticsBinder.bind(bookshelfMenu, AppStaticButtonStat("manage"))
        bookshelfHeader = bookshelfRootView.findViewById(R.id.bookshelf_header)
        simpleAd = bookshelfRootView.findViewById(R.id.simple_ad)
        complexAd = bookshelfRootView.findViewById(R.id.complex_ad)
        xxGuideView = bookshelfRootView.findViewById(R.id.bookshelf_sign_in_guide)
        bookshelfScore = bookshelfRootView.findViewById(R.id.bookshelf_score)
        bookshelfScoreTip = bookshelfRootView.findViewById(R.id.bookshelf_score_tip)
        bookshelfRecommendName = bookshelfRootView.findViewById(R.id.bookshelf_recommend_name)
        bookshelfRecommendDesc = bookshelfRootView.findViewById(R.id.bookshelf_recommend_des)
        bookshelfRecommendReason = bookshelfRootView.findViewById(R.id.bookshelf_recommend_reason)
        bookshelfBookCover0 = bookshelfRootView.findViewById(R.id.bookshelf_book_cover_0)
        bookshelfBookCover1 = bookshelfRootView.findViewById(R.id.bookshelf_book_cover_1)
        bookshelfBookCover2 = bookshelfRootView.findViewById(R.id.bookshelf_book_cover_2)
        bookshelfTip = bookshelfRootView.findViewById(R.id.bookshelf_tip)
        bookshelfLoginTitle = bookshelfRootView.findViewById(R.id.bookshelf_login_title)
        bookshelfLoginSubTitle = bookshelfRootView.findViewById(R.id.bookshelf_login_sub_title)
        bookshelfSignIn = bookshelfRootView.findViewById(R.id.bookshelf_sign_in)
        signTodayReadTimeLl = bookshelfRootView.findViewById(R.id.sign_today_read_time_ll)
        signTodayReadTime = bookshelfRootView.findViewById(R.id.sign_today_read_time)
        bookshelfList = bookshelfRootView.findViewById(R.id.bookshelf_list)
        ivSortTypeIcon = bookshelfRootView.findViewById(R.id.iv_sort_type)
        simpleAd?.setOnClickListener { view -> onSimpleAdClick(this, view) }
        complexAd?.setOnClickListener { view -> onComplexAdClick(this, view) }
        // This listener reads bookshelfPullDown, isInEditMode and appBarVerticalOffset when a
        // scroll occurs, not when it is registered. It therefore sees bookshelfPullDown even
        // though that field is assigned further down.
        bookshelfList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Logs on every scroll callback, including whether the list can still scroll up.
                Logger.i(
                    TAG,
                    "onScrolled | dx = $dx, dy = $dy canScroll = ${bookshelfList?.canScrollVertically(-1)}"
                )
                if (isInEditMode) {
                    bookshelfPullDown?.isEnabled = false
                } else {
                    // Pull-to-refresh only while the app bar is fully expanded and the list is at its top
                    val pullDown = bookshelfPullDown
                    if (pullDown != null) {
                        pullDown.isEnabled =
                            appBarVerticalOffset >= 0 && !bookshelfList!!.canScrollVertically(-1)
                    }
                }
            }
        })
        // Assigned after the scroll listener is added. Each scroll callback reads the field again,
        // so the order does not leave the listener with a stale null.
        bookshelfPullDown = bookshelfRootView.findViewById(R.id.bookshelf_pull_down)
        bookshelfPullDown?.setOnRefreshListener { onPullDownRefresh(this) }
        loadingFailedLayout = bookshelfRootView.findViewById(R.id.bookshelf_loading_failed_layout)
        loadingFailedLayout?.setRetryClickListener { view -> onLoadingFailedRetry(this, view) }
        val appBar = bookshelfRootView.findViewById<AppBarLayout>(R.id.bookshelf_app_bar_layout)
        appBarLayout = appBar
        // Kept in a field because AppBarLayout removes offset listeners by instance. A new lambda
        // would not match this one.
        val listener = AppBarLayout.OnOffsetChangedListener { layout, offset ->
            onAppBarOffsetChanged(this, layout, offset)
        }
        onOffsetChangedListener = listener
        appBar?.addOnOffsetChangedListener(listener)
        // Posted to the view's queue, so it runs after the current setup finishes and the view is
        // attached, not inline during initView.
        appBarLayout?.post { onAppBarPost(this) }
        llSortType = bookshelfRootView.findViewById(R.id.ll_sort_type)
        tvSortType = bookshelfRootView.findViewById(R.id.tv_sort_type)
        llFilterType = bookshelfRootView.findViewById(R.id.ll_filter_type)
        tvFilterType = bookshelfRootView.findViewById(R.id.tv_filter_type)
        ivFilterType = bookshelfRootView.findViewById(R.id.iv_filter_type)
        rvFilterType = bookshelfRootView.findViewById(R.id.rv_filter_type)
        // The sort and filter popups go through INoDoubleOnClickListener rather than a plain click
        // lambda.
        llSortType?.setOnClickListener(object : INoDoubleOnClickListener {
            override fun onNoDoubleClick(view: View?) {
                showSelectSortTypePop()
            }
        })
        llFilterType?.setOnClickListener(object : INoDoubleOnClickListener {
            override fun onNoDoubleClick(view: View?) {
                showFilterTypePop()
            }
        })
        bookshelfEditTop?.setOnClickListener { view -> onEditTopClick(this, view) }
        bookshelfEditGroup?.setOnClickListener { view -> onEditGroupClick(this, view) }
        // Deleted-book observation is registered before loadBookshelfData() is called.
        observeDeletedBooks()
        bookshelfViewModel.loadBookshelfData()
    }
}
