/*
 * Shows the bookshelf tab as one RecyclerView that joins shelf nodes (books and categories) with a
 * trailing list of suggested built-in books, and drives edit mode, sorting, filtering, category
 * moves, deletion, the sign-in header and a free-time countdown banner. Data arrives through
 * BookshelfViewModel LiveData observed in onViewCreated: a successful list request triggers a
 * last-chapter request, whose success reloads nodes from BookShelfNodeHandler into the adapter,
 * copies them into allList and reapplies the current filter. allList holds the unfiltered node set
 * while the adapter's nodes may hold only one filter bucket; the five bucket lists are rebuilt
 * from allList by filterBookToList whenever the filter opens or is re-checked. While logged out,
 * shelf nodes are mirrored into bkdBookList, which a later login merges into the account and a
 * logout deletes. Broadcast receivers for login, logout and younger-mode changes are registered in
 * onViewCreated and unregistered in onDestroyView.
 */
package com.xx.reader.bookshelf.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWTimeUtil
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.component.rdm.RDM
import com.ixlefen.component.router.YWRouter
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderDBTask
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.config.CommonConfig
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.common.widget.SwipeRefreshLayout
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.pageframe.CommonPageFrameActivity
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.pageframe.PageFrameActivityLauncher
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.view.AlertDialog
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor
import com.tencent.theme.ISkinnableActivityProcessor
import com.xx.reader.api.bean.SignInInfo
import com.xx.reader.appconfig.Config
import com.xx.reader.appconfig.account.AccountSwitchHandler
import com.xx.reader.bookshelf.BookShelfComparators
import com.xx.reader.bookshelf.DisplayMode
import com.xx.reader.bookshelf.EnumFilterType
import com.xx.reader.bookshelf.SortBy
import com.xx.reader.bookshelf.adapter.FilterTypeAdapter
import com.xx.reader.bookshelf.adapter.XXBookshelfListAdapter
import com.xx.reader.bookshelf.adapter.XXInternalBookListAdapter
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.bookshelf.api.OnBookshelfNodeClickListener
import com.xx.reader.bookshelf.api.OnEditClickListener
import com.xx.reader.bookshelf.api.OnInternalClickListener
import com.xx.reader.bookshelf.config.XXBookShelfConfig
import com.xx.reader.bookshelf.db.BookShelfNodeHandler
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.xx.reader.bookshelf.db.BookshelfListManager
import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.xx.reader.bookshelf.impl.BookshelfModule
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.BookShelfBookCategory
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.FilterType
import com.xx.reader.bookshelf.model.InternalBook
import com.xx.reader.bookshelf.model.LocalMark
import com.xx.reader.bookshelf.model.Mark
import com.xx.reader.bookshelf.model.XXBesterListData
import com.xx.reader.bookshelf.model.XXBookShelfAdInfo
import com.xx.reader.bookshelf.ui.BSCategoryDialog
import com.xx.reader.bookshelf.ui.BSCategoryMoreActionDialog
import com.xx.reader.bookshelf.ui.BSSingleCategoryDialogFragment
import com.xx.reader.bookshelf.ui.DeleteBookDialog
import com.xx.reader.bookshelf.ui.SingleBookMoreDialogFragment
import com.xx.reader.bookshelf.ui.SortActionMenu
import com.xx.reader.bookshelf.ui.XXBookShelfAdPositionView
import com.xx.reader.bookshelf.ui.XXSignInSuccessDialog
import com.xx.reader.bookshelf.ui.XXUpgradeSuccessDialog
import com.xx.reader.bookshelf.ui.XxBookshelfMoreActionMenu
import com.xx.reader.bookshelf.util.UbtHelpUtil
import com.xx.reader.bookshelf.viewmodel.BookshelfViewModel
import com.xx.reader.bookshelf.viewmodel.XXProfileHistoryPageViewModel
import com.xx.reader.common.utils.Utility
import com.xx.reader.inter.INoDoubleOnClickListener
import com.xx.reader.inter.ITabViewApi
import com.xx.reader.reader.api.IReaderApi
import com.xx.reader.reader.api.StartParams
import com.xx.reader.widget.XXBookTimeItemTitlePartView
import java.util.Calendar
import java.util.Collections
import kotlin.math.abs
import kotlin.system.exitProcess
import org.json.JSONException
import org.json.JSONObject

/**
 * 展示书架列表和Categories内部列表
 *
 * Bookshelf tab. It holds nullable references to its views, which initView fills from the inflated
 * root.
 */
class XXBookshelfFragment : ReaderBaseFragment() {

    companion object {
        private const val TAG = "XXBookShelfFragment"

        private const val REFRESH_FREQUENCY = 60 * 1000L
        private const val MESSAGE_REFRESH_TIME = 1001
        /**
         * The sign-in status values match the literals that setSignData and onSignInInfoLoaded
         * compare info.status against: 0 shows the sign button, 1 means already signed, 2 means
         * points are waiting to be collected, and 3 switches the header to its logged-out form.
         */
        const val UN_SIGN = 0
        const val SIGNED = 1
        const val SIGNED_REWARD = 2
        const val UN_LOGIN = 3

        // 打点字段
        private const val X5_IS_LOGIN = "is_login"
        private const val X5_IS_SIGN = "is_sign"
        private const val X5_IS_GUIDANCE = "is_guidance"
        private const val X5_IS_REMIND = "is_remind"
        private const val X5_IS_ALL = "is_all"
        /**
         * X5_IS_ALL feeds buildX5JsonForSelectAll, X5_TEXT feeds buildX5JsonForTop, the
         * first-open, sort and display keys feed buildX5JsonForBookshelf, and the login, sign,
         * guidance and remind keys feed buildX5JsonForSign; each key is written with 0 or 1,
         * except text, which is 1 or 2.
         */
        private const val X5_FIRST_OPEN = "is_first_open"
        private const val X5_SORT = "sort"
        private const val X5_DISPLAY = "display"
        private const val X5_TEXT = "text"

        /**
         * 统计上报 x2 字段的值
         */
        const val EVENT_BOOK_SHELF = "3"

        /**
         * One tick of the free-time countdown in milliseconds: handleMessageImp subtracts it from
         * limitTime each time message 1001 fires, and refreshTime posts that message 60 * 1000 ms
         * apart, so each subtraction matches the time that has passed.
         */
        private const val LIMIT_TIME_DELAY: Long = 60000
        /**
         * Has the same value, 1001, as MESSAGE_REFRESH_TIME and as the literal that refreshTime
         * sends, which is why handleMessageImp's LIMIT_TIME_MESSAGE branch receives the countdown
         * ticks.
         */
        private const val LIMIT_TIME_MESSAGE: Int = 1001
    }

    /**
     * Root of the inflated layout, kept so setBackground can swap its drawable between the
     * edit-mode surface and the day or night header.
     */
    private var bookshelfRootView: View? = null
    private var bookshelfPullDown: SwipeRefreshLayout? = null
    private var bookshelfTitle: RelativeLayout? = null
    private var bookshelfLeft: LinearLayout? = null
    private var bookshelfHistory: LinearLayout? = null
    private var bookshelfEditGroup: TextView? = null
    private var bookshelfHistoryIv: ImageView? = null
    private var bookshelfSearch: LinearLayout? = null
    private var bookshelfSearchIv: ImageView? = null
    private var bookshelfMenu: LinearLayout? = null
    private var bookshelfMenuIv: ImageView? = null
    private var bookshelfList: RecyclerView? = null
    private var bookshelfEditTitle: RelativeLayout? = null
    private var bookshelfEditTop: TextView? = null
    private var bookshelfEditFinish: TextView? = null
    private var bookshelfEditDelete: TextView? = null
    private var bookshelfEditFooter: LinearLayout? = null
    private var editSelectedAllIv: ImageView? = null
    private var editSelectedAllContainer: LinearLayout? = null
    private var editSelectedAllTv: TextView? = null
    private var bookshelfHeader: View? = null
    private var bookshelfSignIn: TextView? = null
    private var bookshelfScore: LinearLayout? = null
    private var bookshelfScoreTip: TextView? = null
    private var bookshelfBookCover0: ImageView? = null
    private var bookshelfBookCover1: ImageView? = null
    private var bookshelfBookCover2: ImageView? = null
    private var bookshelfRecommendName: TextView? = null
    private var bookshelfRecommendReason: TextView? = null
    private var bookshelfRecommendDesc: TextView? = null
    private var bookshelfTip: TextView? = null
    private var xxGuideView: ImageView? = null
    private var bookshelfFilterll: LinearLayout? = null
    private var llSortType: LinearLayout? = null
    private var tvSortType: TextView? = null
    private var ivSortTypeIcon: ImageView? = null
    private var llFilterType: LinearLayout? = null
    private var rvFilterType: RecyclerView? = null
    private var tvFilterType: TextView? = null
    private var ivFilterType: ImageView? = null
    private var mXXBookTimeItemView: XXBookTimeItemTitlePartView? = null
    private var mXXBookTimeItemViewll: LinearLayout? = null
    private var bookshelfLoginTitle: TextView? = null
    private var bookshelfLoginSubTitle: TextView? = null
    private var loadingFailedLayout: EmptyView? = null
    private var editLayoutManager: GridLayoutManager? = null
    private var layoutManager: GridLayoutManager? = null
    private var appBarLayout: AppBarLayout? = null
    /**
     * True while a free-time countdown is running; onAppBarOffsetChanged only hides or shows the
     * filter bar when this is set, and refreshNewUserTime and the countdown's end clear it
     * together with hiding the bar.
     */
    private var isLimit: Boolean = false
    private var xxInternalBookListAdapter: XXInternalBookListAdapter? = null
    private var xxBookshelfListAdapter: XXBookshelfListAdapter? = null

    /**
     * ConcatAdapter that puts the shelf adapter first and the internal-book adapter second;
     * createLayoutManager's span lookup walks it with getAdapterByItemPosition to learn which
     * adapter owns a position.
     */
    private var contactAdapter: ConcatAdapter? = null

    private var welfareUrl: String? = null

    /**
     * Guards doRefresh against overlapping requests. Only the logged-in branch of
     * requestBookshelfList sets it, and it is cleared by onRefreshStateChanged on a failed list
     * result or by onBookshelfRefreshed once the last-chapter result arrives.
     */
    private var isRefreshing = false

    /**
     * Read by the scroll listener to keep pull-to-refresh disabled and by onKeyDown to turn the
     * back key into leaving edit mode; goToEditMode sets it and exitEditMode clears it.
     */
    private var isInEditMode = false

    /**
     * Whether every shelf node is selected in edit mode; it picks the "select all" or "cancel"
     * label in updateEditHeaderAndFooter and is reported through buildX5JsonForSelectAll.
     */
    private var isSelectedAll = false

    private var curDisplayMode: DisplayMode = DisplayMode.GRID

    /**
     * Reserve of visible built-in books beyond the six on show; clicking a shown book moves the
     * head of this list into topSixBookList.
     */
    private var internalBookList = mutableListOf<InternalBook>()

    /**
     * The up to six built-in books currently handed to xxInternalBookListAdapter;
     * refreshInternalBook fills it only when at least six visible books exist.
     */
    private var topSixBookList = mutableListOf<InternalBook>()

    /**
     * Shelf nodes captured by the logged-out branch of requestBookshelfList (plus books added from
     * the suggestion list); loginOkReceiver uploads them through mergeBkdBookshelf and
     * loginOutReceiver deletes them through deleteBkdBookshelf.
     */
    private var bkdBookList = mutableListOf<BookShelfNode>()

    private var curSortMode = SortBy.LATEST_READ

    /**
     * Set when a book is opened from the shelf or a category dialog, so onResume reloads the list
     * once on return and then clears the flag.
     */
    private var isFromReader = false

    /**
     * Selected filter; its enum picks which bucket list the adapter shows and its count is drawn
     * into the filter label by changeLlFilterTypeUi.
     */
    private var currentFilterType: FilterType = FilterType.createDefault()
    private val filterTypeList = mutableListOf<FilterType>()
    private var filterTypeAdapter: FilterTypeAdapter? = null

    /**
     * Unfiltered copy of the shelf's top-level nodes. Filtering replaces the adapter's nodes with
     * one bucket, so this list is the source every bucket is rebuilt from, and moves and deletes
     * must update it alongside the adapter.
     */
    private var allList = mutableListOf<BookShelfNode>()

    //筛选列表
    private var updateList = mutableListOf<BookShelfNode>()
    /**
     * Bucket lists filled by filterBookToList: finished, not finished, never read and limited-free
     * books; updateList above holds unfinished books with new content or no reading progress.
     */
    private val finishedList = mutableListOf<BookShelfNode>()
    private val continueList = mutableListOf<BookShelfNode>()
    private val notReadList = mutableListOf<BookShelfNode>()
    private val limitFreeList = mutableListOf<BookShelfNode>()

    /**
     * True only while the filter arrow animation runs; autoFilterAfterSortTypeChanged,
     * checkFilterStatusAfterAction and showFilterTypePop skip their work while it is set.
     */
    private var filterAnimating = false
    /**
     * Whether the filter chip row is open; showFilterTypePop toggles it and resetFilterStatus
     * closes it.
     */
    private var filterExpandStatus = false

    /**
     * Remaining free time in milliseconds, seeded from the server value in refreshNewUserTime and
     * reduced by LIMIT_TIME_DELAY on each tick.
     */
    private var limitTime: Long = 0
    /**
     * Newest latestOperateTime among marks being moved; moveNodes2Category zeroes it,
     * doUpdateListNode raises it, and the category's operate time is bumped to it if newer.
     */
    private var selectMarkTime: Long = 0
    /**
     * AppBarLayout 折叠高度
     */
    private var maxScrollHeight = 0

    /**
     * Last offset reported by the app bar; 0 when fully expanded, negative while collapsing, and
     * the scroll listener uses it to decide whether pull-to-refresh may be enabled.
     */
    private var appBarVerticalOffset = 0
    private var signTodayReadTimeLl: LinearLayout? = null
    private var signTodayReadTime: TextView? = null
    private var simpleAd: RelativeLayout? = null
    private var complexAd: RelativeLayout? = null

    /**
     * Kept in a field so goToEditMode can remove the same listener instance and exitEditMode can
     * add it back.
     */
    private var onOffsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null


    /**
     * Scoped to the activity through ViewModelProvider(requireActivity()), so the fragment shares
     * this instance with anything else in the activity that asks for BookshelfViewModel; it is
     * created on first access.
     */
    @get:JvmName("bookshelfViewModelLazy")
    private val bookshelfViewModel: BookshelfViewModel by lazy {
        ViewModelProvider(requireActivity()).get(BookshelfViewModel::class.java)
    }

    private var xxAdPosition: XXBookShelfAdPositionView? = null

    fun getBookshelfViewModel(): BookshelfViewModel = bookshelfViewModel

    /**
     * On a younger-mode change, hides or shows the header and ad, collapses the filter, zeroes the
     * list version and clears cached marks and tags so the next request rebuilds everything, then
     * reloads the shelf.
     */
    private val youngerModeChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            checkYoungerModeAndSetVisibility(bookshelfHeader)
            checkYoungerModeAndSetVisibility(xxAdPosition)

            resetFilterStatus()
            checkYoungerModeAndAction(YoungerModeChangeAction(this@XXBookshelfFragment))
            BookshelfListManager.getInstance().setLatestVersion(0)
            BookmarkHandle.getInstance().clear()
            OnlineTagHandle.clear()

            requestBookshelfList()
        }
    }


    /**
     * Only the younger-mode receiver is guarded by this flag; registerReceiver registers it once
     * while the flag is true, and unRegisterReceiver sets the flag back after unregistering.
     */
    internal var notRegisterYoungerModeChangeReceiver = true
    /**
     * On login, cached marks and tags are dropped and the list version reset only when the extra
     * says success; any books collected while logged out are uploaded, then the countdown and
     * shelf are requested again.
     */
    private val loginOkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val isLoginSuccess = intent.getBooleanExtra("loginSuccess", false)
            Logger.i(TAG, "loginOkReceiver " + isLoginSuccess, true)
            if (isLoginSuccess) {
                OnlineTagHandle.clear()
                BookmarkHandle.getInstance().clear()

                BookshelfListManager.getInstance().setLatestVersion(0)
            }

            if (!bkdBookList.isEmpty()) {
                mergeBkdBookshelf()
            }

            bookshelfViewModel.requestLimitTime()

            checkYoungerModeAndAction(LoginOkAction(this@XXBookshelfFragment))

            requestBookshelfList()
        }
    }

    /**
     * On logout, resets the list version and account state, clears cached marks and tags, deletes
     * any books saved while logged out, collapses the filter and rebuilds the suggestion list with
     * a shelf size of 0.
     */
    private val loginOutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.i(TAG, "loginOutReceiver received logout broadcast.", true)
            BookshelfListManager.getInstance().setLatestVersion(0)
            Config.UserConfig.onAccountSwitched(context, "")
            AccountSwitchHandler.getInstance().reset()
            BookmarkHandle.getInstance().clear()
            OnlineTagHandle.clear()

            if (!bkdBookList.isEmpty()) {
                deleteBkdBookshelf()
            }

            resetFilterStatus()

            bookshelfViewModel.requestLimitTime()
            refreshInternalBook(bookshelfViewModel.getInternalBooks().value as MutableList<InternalBook>?, 0)
        }
    }

    /**
     * Adds a chip only for a bucket that has nodes, marking it selected when it matches the
     * current filter; for example an empty finishedList adds nothing, while 3 limited-free books
     * add a LIMIT_FREE chip with count 3.
     */
    private fun addFilterType(
        filterTypeList: MutableList<FilterType>,
        targetList: MutableList<BookShelfNode>,
        targetEnumType: EnumFilterType
    ) {
        val select: Boolean = targetEnumType == currentFilterType.enumFilterType
        if (!targetList.isEmpty()) {
            filterTypeList.add(
                FilterType(
                    enumFilterType = targetEnumType,
                    selected = select,
                    count = targetList.size
                )
            )
        }
    }

    /**
     * 当排序发生变化之后自动执行一次筛选操作
     */
    private fun autoFilterAfterSortTypeChanged() {
        // Runs after changeSortMode has resorted the adapter; the checks stop it when the filter
        // row is closed, animating, not yet built or has nothing to filter.
        if (!filterExpandStatus) {
            //筛选区域没有展示，不需要执行筛选并刷新List
            return
        }

        if (filterAnimating) {
            //筛选区域动画正在执行，不需要更新List
            return
        }

        if (xxBookshelfListAdapter == null) {
            return
        }

        if (allList.isEmpty()) {
            return
        }

        // allList is sorted with the same comparator as the chosen mode so the rebuilt buckets
        // come out in display order; any other sort mode leaves allList in its current order.
        if (curSortMode == SortBy.LATEST_READ) {
            Collections.sort(allList, BookShelfComparators.byLastReadTime)
        } else if (curSortMode == SortBy.LATEST_UPDATE) {
            Collections.sort(allList, BookShelfComparators.byLastUpdateTime)
        }

        //清空原来的数据
        updateList.clear()
        finishedList.clear()
        continueList.clear()
        notReadList.clear()
        limitFreeList.clear()

        //重新收集数据
        allList.forEach {
            // Buckets are cleared first because filterBookToList only appends; rebuilding without
            // the clears would duplicate every node.
            filterBookToList(it, updateList, finishedList, continueList, notReadList, limitFreeList)
        }

        Logger.i(TAG, "updateList = ${updateList.size}")
        Logger.i(TAG, "finishedList = ${finishedList.size}")
        Logger.i(TAG, "continueList = ${continueList.size}")
        Logger.i(TAG, "unreadList = ${notReadList.size}")
        Logger.i(TAG, "limitTimeFreeList = ${limitFreeList.size}")

        notifyBookshelfListChanged()

    }

    /**
     * Deletes every node selected in edit mode through the view model and, on success, removes
     * them from the adapter, allList and the category store, resets both selection counters and
     * leaves edit mode if the shelf is now empty.
     */
    internal fun batchDeleteBook() {
        Logger.e(TAG, "batchDeleteBook", true)
        // extraNodes is the adapter's list of selected nodes; the observer is tied to the
        // activity's lifecycle, not the view's.
        xxBookshelfListAdapter?.extraNodes?.let { extraNodes ->
            bookshelfViewModel.deleteBookshelfList(extraNodes).observe(requireActivity()) {
                if (it == true) {
                    // The list is read again inside the callback and cleared after removal, so it
                    // must be the same list the adapter keeps as its selection.
                    val deletedNodes = xxBookshelfListAdapter?.extraNodes!!
                    deletedNodes.forEach { node ->
                        if (node is BookShelfBookCategory) {
                            BookShelfNodeHandler.getInstance().deleteNode(node)
                        }
                    }
                    // Removal from the adapter and from allList must both happen, because a
                    // filtered adapter holds only part of allList.
                    xxBookshelfListAdapter?.nodes?.removeAll(deletedNodes)
                    allList.removeAll(deletedNodes)
                    deletedNodes.clear()
                    xxBookshelfListAdapter?.selectedCount = 0
                    xxBookshelfListAdapter?.bookCount = 0
                    notifyBookshelfListChanged()
                    updateEditHeaderAndFooter()
                    ReaderToast.makeTextWithMessage(context, "删除成功", Toast.LENGTH_SHORT).show()
                    if (allList.isEmpty()) {
                        exitEditMode()
                    }
                } else {
                    ReaderToast.makeTextWithMessage(
                        context, "删除失败", Toast
                            .LENGTH_SHORT
                    )
                        .show()
                }
            }
        }
    }
    /**
     * Deletes books chosen inside a category's detail dialog. Both lists must be non-empty;
     * oldOnlineBooks is the category's current book list and loses the deleted books on success,
     * which can remove the category itself.
     */
    internal fun batchDeleteCategoryBook(category: BookShelfBookCategory?, deleteInternalBooks: MutableList<BookShelfNode>?, oldOnlineBooks: MutableList<Mark>?) {
        if (deleteInternalBooks.isNullOrEmpty()) {
            return
        }

        if (oldOnlineBooks.isNullOrEmpty()) {
            return
        }

        var requestList = mutableListOf<BookShelfNode>() //发送服务端删除请求的 Node 列表

        // When every book is selected the server request names the category node instead of its
        // books; for a category of 3 books, selecting 3 sends [category], selecting 2 sends just
        // those 2 books.
        if (deleteInternalBooks.size == oldOnlineBooks.size) {
            category?.let {
                requestList.add(it)
            }
        } else {
            requestList = deleteInternalBooks
        }
        Logger.e(TAG, "batchDeleteCategoryBook", true)
        bookshelfViewModel.deleteBookshelfList(requestList).observe(requireActivity()) {
            if (it == true) {
                activity?.runOnUiThread {
                    // Runs on the UI thread because it changes lists the adapter renders;
                    // deleteInternalBooks is cleared after being subtracted from oldOnlineBooks.
                    oldOnlineBooks?.removeAll(deleteInternalBooks)
                    deleteInternalBooks.clear()
                    // An emptied book list means the category is gone, so its node leaves both the
                    // adapter and allList.
                    if (oldOnlineBooks.isNullOrEmpty()) {
                        //分类删除，中间页分类书籍全部删除，分类本身删除
                        xxBookshelfListAdapter?.removeNodeById(category)
                        category?.let {
                            allList.remove(it)
                        }
                    }
                    notifyBookshelfListChanged()
                    ReaderToast.makeTextWithMessage(context, "删除成功", Toast.LENGTH_SHORT).show()
                }
            } else {
                ReaderToast.makeTextWithMessage(
                    context, "删除失败", Toast
                        .LENGTH_SHORT
                )
                    .show()
            }
        }
    }

    /**
     * 给打开批量移动（添加）分类对话框准备数据。
     * @param nodes 需要被移动或者添加到分类的节点（书籍列表）
     * @param filterType nodes 的来源，0:书架 1:分类详情。
     * @param activeBookShelfBookCategory nodes 当前所在的分类
     */
    private fun batchMoveToCategory(
        nodes: List<BookShelfNode>?,
        filterType: Int,
        activeBookShelfBookCategory: BookShelfBookCategory? = null
    ) {
        // Prepares and shows the category picker for a batch move. filterType 0 means the nodes
        // come from the shelf and 1 from a category's detail dialog, whose category is passed as
        // activeBookShelfBookCategory.
        if (nodes == null || nodes.isEmpty() || activity == null) {
            Logger.i(TAG, "[batchMoveToCategory] failed.", true)
            return
        }
        // Only shelf selections are checked for being all categories; the second flag passed to
        // the dialog is true for category-detail moves or all-category selections.
        val allCategories = filterType == 0 && getBookshelfViewModel().allCategories(nodes)
        val newInstance = BSCategoryDialog.newInstance(true, filterType == 1 || allCategories)
        // 判断选中的是否全部是分类，如果是全部是分类，将所有分类提前设置选中。
        if (allCategories) {
            // Every node is known to be a category here because allCategories was true, so the
            // cast holds; the dialog gets them preselected.
            val selectCategories: MutableList<BookShelfBookCategory> = ArrayList()
            for (node in nodes) {
                selectCategories.add(node as BookShelfBookCategory)
            }
            newInstance.setSelectEditBookCategoryList(selectCategories)
        }
        newInstance.setOnBookCategoryOperateListener(
            object : BSCategoryDialog.OnBookCategoryOperateListener {
                override fun moveCurrentToShelf(
                    bookShelfBookCategory: BookShelfBookCategory?
                ) {
                    Logger.i(
                        TAG,
                        "bookShelfBookCategory = $bookShelfBookCategory"
                    )
                    if (bookShelfBookCategory == null) {
                        return
                    }
                    val bookList: MutableList<Mark> = ArrayList()
                    val bookList2: MutableList<Mark> = ArrayList()
                    val newBookCategory = BookShelfBookCategory()
                    newBookCategory.id = bookShelfBookCategory.id
                    // The chosen nodes leave the category's mark list before being re-added to the
                    // shelf adapter one by one.
                    bookShelfBookCategory.markList.removeAll(nodes)
                    val size = nodes.size
                    for (i in 0 until size) {
                        val node = nodes[i]
                        if (node is Mark) {
                            // Only Mark nodes are moved back; category nodes in the selection are
                            // skipped by this loop.
                            xxBookshelfListAdapter?.nodes?.add(node as Mark)
                            bookList2.add(node)
                            bookList.add(node)
                        }
                    }
                    newBookCategory.markList.addAll(bookList2)
                    // Local storage moves the books to category id -100, and updateCategories
                    // below reports a one-category list holding the same books under that id.
                    BookmarkHandle.getInstance().moveMarksToCategory(bookList, -100L)
                    ReaderToast.makeText(getContext(), "已移回书架", Toast.LENGTH_SHORT).show()
                    val bookShelfBookCategories: MutableList<BookShelfBookCategory> =
                        ArrayList()
                    bookShelfBookCategories.add(newBookCategory)
                    YWRouter.getProvider<IBookshelfApi>(IBookshelfApi::class.java)
                        .updateCategories(-100, bookShelfBookCategories)
                    // A category that still holds books is only resorted; an emptied one is
                    // removed from the adapter and allList.
                    if (bookShelfBookCategory.size > 0) {
                        xxBookshelfListAdapter?.sortNodes()
                    } else {
                        xxBookshelfListAdapter?.removeNodeById(bookShelfBookCategory)
                        allList.remove(bookShelfBookCategory)
                    }
                    // For moves started from a category's detail dialog, that dialog is found by
                    // tag and refreshed to drop the moved books.
                    if (filterType == 1) {
                        val fragment = findCategoryBookListFragment()
                        fragment?.refreshCategoryBookList()
                    }
                    clearSelectStatus()
                }

                override fun onCategorySelected(category: BookShelfBookCategory?) {
                    if (category == null) {
                        return
                    }
                    // 目标分类与当前所在分类相同时直接返回
                    if (activeBookShelfBookCategory != null && activeBookShelfBookCategory.id == category.id) {
                        Logger.i(
                            TAG,
                            "[onBookCategoryClicked] 把一个组里的书移动到同一个组，直接返回。",
                            true
                        )
                        return
                    }
                    // Moving into the category the nodes already sit in returns early above; the
                    // resulting book count is then checked against the 10000 cap before anything
                    // changes.
                    val markCount = getBookshelfViewModel().getMarkSize(nodes, category)
                    if (checkMaxAddNumber(markCount)) return
                    // Only categories already shown in the adapter are handled; when indexOfNode
                    // returns -1 the callback does nothing.
                    val categoryIdx = xxBookshelfListAdapter?.indexOfNode(category) ?: -1
                    // 选择的分类在当前展示的分类中，正常移动
                    if (categoryIdx >= 0) {
                        moveNodes2Category(nodes, category, filterType)
                        xxBookshelfListAdapter?.extraNodes?.forEach {
                            it.isSelected = false
                        }
                        // The server call gets the target id plus the nodes regrouped by
                        // getBookShelfBookCategory, where loose books are wrapped in a category
                        // carrying the source category id or "-100".
                        getBookshelfViewModel().addToCategoryById(
                            category.id,
                            getBookShelfBookCategory(nodes, activeBookShelfBookCategory?.id)
                        )
                        xxBookshelfListAdapter?.extraNodes?.clear()
                        if (filterType == 1) {
                            // 操作的是来源分类，需要更新来源分类详情数据
                            val fragment = findCategoryBookListFragment()
                            fragment?.refreshCategoryBookList()
                            // After the move, a source category left with no books is removed from
                            // the shelf by deleteEmptyCategory.
                            if (activeBookShelfBookCategory?.markList.isNullOrEmpty()) {
                                deleteEmptyCategory(activeBookShelfBookCategory)
                            }
                        }
                        clearSelectStatus()
                    }
                }

                override fun onCategoryCreated(category: BookShelfBookCategory?) {
                    if (category == null) {
                        return
                    }
                    // The new category takes the latest operate time of the moved nodes, so it
                    // sorts next to them, and is saved locally before the books are moved into it.
                    category.latestOperateTime =
                        getBookshelfViewModel().getLatestOperateTime(nodes)
                    BookmarkHandle.getInstance().saveCategory(category)
                    moveNodes2Category(nodes, category, filterType)
                    xxBookshelfListAdapter?.extraNodes?.forEach {
                        it.isSelected = false
                    }
                    // The new category is added to both the adapter and allList, then registered
                    // with the server with the grouped nodes.
                    xxBookshelfListAdapter?.addCategory(category)
                    allList.add(category)
                    getBookshelfViewModel().addToCategory(
                        activity,
                        category,
                        getBookShelfBookCategory(
                            nodes,
                            activeBookShelfBookCategory?.id
                        )
                    )
                    xxBookshelfListAdapter?.extraNodes?.clear()
                    if (filterType == 1) {
                        // 操作的是来源分类，需要更新来源分类详情数据
                        val fragment = findCategoryBookListFragment()
                        fragment?.refreshCategoryBookList()
                        if (activeBookShelfBookCategory?.markList.isNullOrEmpty()) {
                            deleteEmptyCategory(activeBookShelfBookCategory)
                        }
                    }
                    xxBookshelfListAdapter?.sortNodes()
                    clearSelectStatus()
                }

                /**
                 * 把选中的多个分类中的书移回书架
                 */
                override fun moveSelectedCategories(category: List<BookShelfBookCategory>?) {
                    // Moves the books of every selected category back to the shelf: each
                    // category's marks are added to the adapter, each selected node is removed,
                    // and storage and server are updated with the -100 id.
                    val books: ArrayList<Mark> = ArrayList()
                    nodes.forEach { node ->
                        if (node.isCategory) {
                            (node as BookShelfBookCategory).markList.forEach { books.add(it); xxBookshelfListAdapter?.nodes?.add(it) }
                        }
                        xxBookshelfListAdapter?.removeNodeById(node)
                    }
                    BookmarkHandle.getInstance().moveMarksToCategory(books, -100L)
                    YWRouter.getProvider<IBookshelfApi>(IBookshelfApi::class.java)
                        .updateCategories(-100, category)
                    xxBookshelfListAdapter?.extraNodes?.forEach {
                        it.isSelected = false
                    }
                    xxBookshelfListAdapter?.extraNodes?.clear()
                    ReaderToast.makeText(getContext(), "已移回书架", Toast.LENGTH_SHORT).show()
                    xxBookshelfListAdapter?.sortNodes()
                    clearSelectStatus()
                }
            })

        // The dialog lists the categories currently in the adapter and is told which category, if
        // any, is the source.
        var categoryList = xxBookshelfListAdapter?.getCategories() ?: ArrayList()
        newInstance.fillData(
            categoryList,
            activeBookShelfBookCategory
        )
        activity?.supportFragmentManager?.run {
            newInstance.show(this, "BSCategoryDialog")
        }
    }

    /**
     * Saves the mode, then swaps in a new layout manager because the span rules differ between
     * list and grid, before redrawing.
     */
    private fun changeDisplayMode(displayMode: DisplayMode) {
        Logger.i(TAG, "changeDisplayMode invoked. displayMode = $displayMode", true)
        // 保存显示模式
        Config.BookShelfDisplayModeConfig.setDisplayMode(displayMode.value)
        // 设置新的显示模式
        curDisplayMode = displayMode
        xxBookshelfListAdapter?.displayMode = curDisplayMode
        layoutManager = createLayoutManager(curDisplayMode)
        bookshelfList?.layoutManager = layoutManager
        notifyBookshelfListChanged()
    }

    /**
     * The statistics callbacks run when an event is reported, so they read the sort mode and
     * filter state current at that moment rather than at binding time.
     */
    private fun bindUbtForSomeView() {
        // 排序方式按钮绑定统计数据
        StatisticsBinder.bindStatistical(llSortType, object : IStatistical {
            override fun collect(dataSet: DataSet?) {
                dataSet?.put("dt", "button")
                dataSet?.put("did", "sort_now")
                dataSet?.put("x2", EVENT_BOOK_SHELF)
                dataSet?.put("x5", UbtHelpUtil.getSortName(curSortMode))
            }
        })
        // 筛选按钮绑定统计数据
        StatisticsBinder.bindStatistical(llFilterType, object : IStatistical {
            override fun collect(dataSet: DataSet?) {
                dataSet?.put("dt", "button")
                dataSet?.put("did", "filter")
                dataSet?.put("x2", EVENT_BOOK_SHELF)
                dataSet?.put("x5", UbtHelpUtil.getStatusName(filterExpandStatus))
            }
        })


    }

    /**
     * Builds the page-level x5 JSON. For example isFirstOpen true, sort index 0 and display index
     * 2 give {"is_first_open":1,"sort":0,"display":1}; any display index other than 2 writes 0,
     * and any sort index other than 0 writes 1.
     */
    private fun buildX5JsonForBookshelf(
        isFirstOpen: Boolean,
        curEditModeIndex: Int,
        curDisplayModeIndex: Int
    ): String {
        val obj = JSONObject()
        try {
            if (isFirstOpen) obj.put(X5_FIRST_OPEN, 1) else obj.put(X5_FIRST_OPEN, 0)
            if (curEditModeIndex == 0) obj.put(X5_SORT, 0) else obj.put(X5_SORT, 1)
            if (curDisplayModeIndex == 2) obj.put(X5_DISPLAY, 1) else obj.put(X5_DISPLAY, 0)
        } catch (e: JSONException) {
            Logger.w(TAG, "buildX5Json failed.")
        }
        return obj.toString()
    }

    /**
     * Each flag becomes 1 or 0. onSignInInfoLoaded with status 2 passes isLogin true (status is
     * not 3), isSign false and isRemind true, giving is_login 1, is_sign 0 and is_remind 1.
     */
    private fun buildX5JsonForSign(
        isLogin: Boolean,
        isSign: Boolean,
        isGuidanceShow: Boolean,
        isRemindShow: Boolean
    ): String {
        val obj = JSONObject()
        try {
            if (isLogin) obj.put(X5_IS_LOGIN, 1) else obj.put(X5_IS_LOGIN, 0)
            if (isSign) obj.put(X5_IS_SIGN, 1) else obj.put(X5_IS_SIGN, 0)
            if (isGuidanceShow) obj.put(X5_IS_GUIDANCE, 1) else obj.put(X5_IS_GUIDANCE, 0)
            if (isRemindShow) obj.put(X5_IS_REMIND, 1) else obj.put(X5_IS_REMIND, 0)
        } catch (e: JSONException) {
            Logger.w(TAG, "buildX5Json failed.")
        }
        return obj.toString()
    }

    /**
     * Reports which label the pin button shows: 1 when its text equals the bs_top_book string, 2
     * for any other text, such as the cancel-pin label set by updateEditTopText.
     */
    private fun buildX5JsonForTop(): String {
        val obj = JSONObject()
        try {
            if (bookshelfEditTop?.text == YWResUtil.getString2(context, R.string.bs_top_book)) {
                obj.put(X5_TEXT, 1)
            } else {
                obj.put(X5_TEXT, 2)
            }
        } catch (e: JSONException) {
            Logger.w(TAG, "buildX5Json failed.")
        }
        return obj.toString()
    }

    /**
     * Writes is_all as 1 when every node is selected and 0 otherwise.
     */
    private fun buildX5JsonForSelectAll(): String {
        val obj = JSONObject()
        try {
            if (isSelectedAll) {
                obj.put(X5_IS_ALL, 1)
            } else {
                obj.put(X5_IS_ALL, 0)
            }
        } catch (e: JSONException) {
            Logger.w(TAG, "buildX5Json failed.")
        }
        return obj.toString()
    }

    /**
     * Wraps the first cover id of the bestseller banner as {"bid": id} for the banner's
     * statistics.
     */
    private fun buildX5JsonForBanner(bid: String): String {
        val obj = JSONObject()
        try {
            obj.put("bid", bid)
        } catch (e: JSONException) {
            Logger.w(TAG, "buildX5Json failed.")
        }
        return obj.toString()
    }

    /**
     * 显示的内置书籍列表。
     * @param books 内置书籍列表。
     * @return 不在书架中的内置书籍列表。
     */
    private fun buildVisibleInternalBooks(books: List<InternalBook>): List<InternalBook> {
        // Returns the built-in books whose ids are not already on the shelf, keeping their order.
        val destBooks: MutableList<InternalBook> = ArrayList()
        // Logged in, shelf ids come from BookShelfNodeHandler.loadNodeList(true); logged out, from
        // bkdBookList. Either way the ids are node ids, so category ids are in the set too.
        if (LoginManager.isLogin()) {
            val nodeList: MutableList<BookShelfNode> = ArrayList()
            val loadNodeList = BookShelfNodeHandler.getInstance().loadNodeList(true)
            nodeList.addAll(loadNodeList)
            val ids: MutableList<String> = ArrayList()
            for (node in nodeList) {
                ids.add(node.id)
            }
            val svBooks: MutableList<InternalBook> = ArrayList()
            for (book in books) {
                // Book ids are numbers while node ids are strings, so the id is turned into a
                // string first; book 123 is hidden when a node with id "123" exists.
                if (!ids.contains("" + book.bookid)) {
                    svBooks.add(book)
                }
            }
            destBooks.addAll(svBooks)
        } else {
            val ids: MutableList<String> = ArrayList()
            for (node in bkdBookList) {
                ids.add(node.id)
            }
            val svBooks: MutableList<InternalBook> = ArrayList()
            for (book in books) {
                if (!ids.contains("" + book.bookid)) {
                    svBooks.add(book)
                }
            }
            destBooks.addAll(svBooks)
        }
        return destBooks
    }

    /**
     * 取消书籍置顶
     */
    private fun cancelTopStatus(data: List<Mark>) {
        // Used by moveNodes2Category to unpin books before they enter a category.
        getBookshelfViewModel().setBookTopStatus(context, false, data, false)
    }

    /**
     * 重新检测筛选项
     * 用于重新标注段落数
     */
    private fun checkFilterStatusAfterAction() {
        // 收起状态下，FLT为全部，直接返回。三种情况下不重新筛选。
        if (!filterExpandStatus && currentFilterType.enumFilterType == EnumFilterType.ALL) {
            return
        }

        // Rebuilding stops while the arrow animates or before the adapter exists; the earlier
        // return covers a closed row that shows everything.
        if (filterAnimating) {
            return
        }
        if (xxBookshelfListAdapter == null) {
            return
        }

        // Buckets are emptied and refilled from allList so counts follow edits, deletes and
        // reloads.
        updateList.clear()
        finishedList.clear()
        continueList.clear()
        notReadList.clear()
        limitFreeList.clear()

        allList.forEach {
            filterBookToList(
                it,
                updateList,
                finishedList,
                continueList,
                notReadList,
                limitFreeList
            )
        }

        Logger.i("XXBookShelfFragment", "updateList = ${updateList.size}")
        Logger.i("XXBookShelfFragment", "finishedList = ${finishedList.size}")
        Logger.i("XXBookShelfFragment", "continueList = ${continueList.size}")
        Logger.i("XXBookShelfFragment", "unreadList = ${notReadList.size}")
        Logger.i("XXBookShelfFragment", "limitTimeFreeList = ${limitFreeList.size}")
        // The chip row is only made visible when it was open; a closed row with a narrowed filter
        // still gets its list refreshed below.
        if (filterExpandStatus) {
            rvFilterType?.visibility = View.VISIBLE
        }

        // 将筛选条件添加进列表
        filterTypeList.clear()

        // 所有
        addFilterType(filterTypeList, allList, EnumFilterType.ALL)

        // 更新
        addFilterType(filterTypeList, updateList, EnumFilterType.UPDATE)

        // 限免
        addFilterType(filterTypeList, limitFreeList, EnumFilterType.LIMIT_FREE)

        // 未读
        addFilterType(filterTypeList, notReadList, EnumFilterType.NOT_READ)

        // 完结
        addFilterType(filterTypeList, finishedList, EnumFilterType.FINISHED)

        // 续读
        addFilterType(filterTypeList, continueList, EnumFilterType.CONTINUE)

        // 当filterTypeList为空，则说明当前的书架中已经由于编辑导致过滤条件全部为0
        if (filterTypeList.isEmpty()) {
            // The ALL chip is added whenever allList has nodes, so an empty chip list means
            // allList itself is empty and the filter goes back to its default.
            resetFilterStatus()
        } else {
            if (filterTypeList.isNotEmpty()) {
                filterTypeAdapter?.notifyDataSetChanged()

                // Picks the bucket for the current filter; the when covers every EnumFilterType
                // value, so it needs no else branch.
                var currentFilterList = when (currentFilterType.enumFilterType) {
                    EnumFilterType.ALL -> allList
                    EnumFilterType.UPDATE -> updateList
                    EnumFilterType.FINISHED -> finishedList
                    EnumFilterType.CONTINUE -> continueList
                    EnumFilterType.NOT_READ -> notReadList
                    EnumFilterType.LIMIT_FREE -> limitFreeList
                }

                // If edits emptied the chosen bucket, the filter falls back to ALL, for example
                // after deleting the last finished book while FINISHED was selected.
                if (currentFilterList.isEmpty()) {
                    // 当前筛选条件列表为空，则将筛选条件重置为全部
                    currentFilterList = allList
                    filterTypeList.forEach {
                        it.selected = it.enumFilterType == EnumFilterType.ALL
                    }
                    currentFilterType = FilterType.createDefault()
                } else {
                    // 筛选条件不变，更新段落数
                    currentFilterType.count = currentFilterList.size
                }
                // The adapter shows the chosen bucket, or all nodes after the fallback, and the
                // label is redrawn with the new count.
                xxBookshelfListAdapter?.nodes?.clear()
                xxBookshelfListAdapter?.nodes?.addAll(currentFilterList)
                notifyBookshelfListChanged()

            }

            changeLlFilterTypeUi(currentFilterType)
        }
    }

    /**
     * Copies the adapter's nodes into allList; callers run it right after loading the full list
     * into the adapter, so allList is unfiltered at that point.
     */
    private fun clearAndAddBookMarkList() {
        allList.clear()
        xxBookshelfListAdapter?.nodes?.let {
            allList.addAll(it)
        }

    }

    /**
     * 设置布局
     */
    private fun createLayoutManager(displayMode: DisplayMode): GridLayoutManager {
        // List mode uses one column; grid mode uses three, with the internal-book adapter's items
        // and view type 6 spanning the full width.
        if (displayMode == DisplayMode.LIST) {
            return GridLayoutManager(requireContext(), 1)
        }
        val gridLayoutManager = GridLayoutManager(requireContext(), 3)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The ConcatAdapter is walked to find which child adapter owns the position.
                val isInternalAdapter = contactAdapter?.run {
                    getAdapterByItemPosition(this, position)
                } is XXInternalBookListAdapter
                // The view type is asked of the owning adapter using the global position.
                val isFlvAdapter = contactAdapter?.run {
                    getAdapterByItemPosition(this, position)
                }?.let {
                    it.getItemViewType(position) == 6
                } ?: false
                // A span of 3 fills the whole grid row; every other item takes one of the three
                // columns.
                return if (isInternalAdapter || isFlvAdapter) 3 else 1
            }
        }
        return gridLayoutManager
    }

    /**
     * Rotates the filter arrow from 0 to 180 degrees when opening and back when closing, over 250
     * ms, and holds filterAnimating true until the animation ends or is cancelled.
     */
    private fun executeFilterAnimator(last: Boolean) {
        ivFilterType?.let { filterType ->
            val animator = if (last) {
                ObjectAnimator.ofFloat(filterType, "rotation", 0f, 180f)
            } else {
                ObjectAnimator.ofFloat(filterType, "rotation", 180f, 0f)
            }
            animator.duration = 250
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    filterAnimating = true

                }

                override fun onAnimationCancel(animation: Animator) {
                    filterAnimating = false

                }

                override fun onAnimationEnd(animation: Animator) {
                    filterAnimating = false
                }
            })
            animator.start()
        }
    }

    /**
     * 改变筛选条件
     */
    private fun changeLlFilterTypeUi(filterType: FilterType?) {
        // ALL shows the plain label in neutral colour; any other filter shows the count in primary
        // colour, so a count of 4 is formatted into bs_filter_format.
        if (filterType == null) {
            return
        }
        if (filterType.enumFilterType == EnumFilterType.ALL) {
            val textColor =
                YWResUtil.getColor(context, R.color.neutral_content)
            tvFilterType?.setTextColor(textColor)
            tvFilterType?.text = getString(R.string.bs_filter)
            ivFilterType?.imageTintList = ColorStateList.valueOf(textColor)
        } else {
            val textColor =
                YWResUtil.getColor(context, R.color.primary_content)
            tvFilterType?.setTextColor(textColor)
            tvFilterType?.text = getString(R.string.bs_filter_format, filterType.count)
            ivFilterType?.imageTintList = ColorStateList.valueOf(textColor)
        }
    }

    /**
     * Runs the block only outside younger mode; the receivers pass named action types here as this
     * function value.
     */
    private fun checkYoungerModeAndAction(block: (() -> Unit)? = null) {
        // 非青少年模式下才执行
        if (!isYoungerMode()) {
            block?.invoke()
        }
    }

    /**
     * Hides the view in younger mode and shows it otherwise.
     */
    private fun checkYoungerModeAndSetVisibility(view: View?) {
        if (isYoungerMode()) {
            view?.visibility = View.GONE
        } else {
            view?.visibility = View.VISIBLE
        }
    }

    /**
     * 切换排序方式
     */
    private fun changeSortMode(sortType: SortBy, needSave: Boolean) {
        // The new mode is posted on LiveDataBus under "xx_bookshelf_sort_type" so observers
        // elsewhere receive it.
        Logger.i("XXBookShelfFragment", "SortBy = $sortType", true)
        LiveDataBus.getInstance().with(
            "xx_bookshelf_sort_type",
            SortBy::class.java
        ).value = sortType
        // The adapter resorts its own nodes, so a filtered list stays filtered while the buckets
        // are rebuilt by the step below.
        curSortMode = sortType
        xxBookshelfListAdapter?.sortBy = sortType
        xxBookshelfListAdapter?.sortNodes()
        notifyBookshelfListChanged()

        // 保存当前的排序方式
        if (needSave) XXBookShelfConfig.sortMode = sortType.value

        // Only an open filter row needs its buckets rebuilt; a closed row has nothing to refresh.
        if (filterExpandStatus) {
            autoFilterAfterSortTypeChanged()
        }
    }

    /**
     * 批量删除书籍
     */
    private fun deleteBkdBookshelf() {
        // The list is copied and cleared on the calling thread so the background task works on a
        // snapshot that later changes to bkdBookList cannot touch.
        val nodes = bkdBookList.toList()
        bkdBookList.clear()
        // The task flattens categories into their marks before deleting marks and their data from
        // storage.
        ReaderTaskHandler.getInstance().addTask(object : ReaderDBTask() {
            override fun run() {
                super.run()
                val resultList = mutableListOf<Mark>()
                nodes.forEach {
                    if (it is BookShelfBookCategory) {
                        val markList = it.getMarkList()
                        resultList.addAll(markList)
                    } else {
                        resultList.add(it as Mark)
                    }
                }
                BookmarkHandle.getInstance().deleteMarks(resultList)
                BookmarkHandle.getInstance().clearMarkData(resultList)

            }
        })

    }

    /**
     * 检查移入分组的数量是否超过10000本
     */
    private fun checkMaxAddNumber(currentNumber: Int): Boolean {
        // Rejects a move that would leave more than 10000 books in a category; exactly 10000 is
        // allowed.
        if (currentNumber > 10000) {
            ReaderToast.makeTextWithMessage(
                getApplicationContext(), "分组最多可添加10000本书哦~", Toast.LENGTH_SHORT
            ).show()
            return true
        }

        return false
    }

    /**
     * 删除空分组
     */
    private fun deleteEmptyCategory(category: BookShelfBookCategory?) {
        // Removes an emptied category from the adapter and allList; a null category changes
        // nothing in allList.
        xxBookshelfListAdapter?.removeNodeById(category)

        category?.run {
            allList.remove(this)
        }
    }

    /**
     * 取消批量选中
     */
    private fun clearSelectStatus() {
        // Unselects every node shown, zeros both counters, empties the selection, resorts and
        // redraws, then refreshes the edit header and footer.
        xxBookshelfListAdapter?.nodes!!.forEach { it.setSelected(false) }

        xxBookshelfListAdapter?.bookCount = 0

        xxBookshelfListAdapter?.extraNodes?.clear()

        xxBookshelfListAdapter?.selectedCount = 0
        xxBookshelfListAdapter?.sortNodes()
        notifyBookshelfListChanged()
        isSelectedAll = false
        updateEditHeaderAndFooter()
    }

    /**
     * 组织数据，完成相关的业务逻辑处理
     */
    private fun doUpdateListNode(
        selectedBooks: MutableList<Mark>?,
        selectedCategory: MutableList<BookShelfBookCategory>?,
        dstCategoryId: Long,
        dstCategory: BookShelfBookCategory,
        source: Int
    ) {
        // Moves loose books and whole categories into dstCategory. Loose books move in memory only
        // when both the sort-index and category updates report success; source 0 also removes them
        // from the shelf adapter and allList.
        Logger.i("XXBookShelfFragment", "[doUpdateListNode] invoked.", true)
        // The block locks on the fragment, so moves from different callers do not interleave their
        // list changes.
        synchronized(this) {
            // 处理散本数据逻辑
            if (BookShelfNodeHandler.getInstance().updateMarkSortIndex(
                    selectedBooks, 0
                ) && BookmarkHandle.getInstance()
                    .updateMarksCategory(selectedBooks, dstCategoryId)
            ) {
                // selectMarkTime keeps the largest operate time seen, so moving marks with times
                // 100 and 250 leaves it at 250.
                selectedBooks?.forEach {
                    it.categoryID = dstCategoryId
                    // 如果是散本的话，直接删除，如果是集合的话等集合的节点一起删除
                    if (source == 0) {
                        xxBookshelfListAdapter?.removeMark(it)

                        // 同步释放allList数据
                        allList.remove(it)
                    }
                    // 主要是用于获取下时间最近的顺序
                    if (it.latestOperateTime > selectMarkTime) selectMarkTime = it.latestOperateTime
                    // 加入分组
                    dstCategory.add(it)
                }
            }
            // A category's marks are reassigned to dstCategoryId; its node is then taken off the
            // shelf and out of allList.
            selectedCategory?.forEach {
                val selectedBooks = it.getMarkList()
                if (selectedBooks != null && BookmarkHandle.getInstance()
                        .updateMarksCategory(selectedBooks, dstCategoryId) && BookShelfNodeHandler.getInstance()
                        .updateMarkSortIndex(
                            selectedBooks, 0
                        )
                ) {
                    selectedBooks.forEach { mark ->
                        if (mark.latestOperateTime > selectMarkTime) selectMarkTime =
                            mark.latestOperateTime
                        dstCategory.add(mark)
                        mark.categoryID = dstCategoryId
                    }
                }
                xxBookshelfListAdapter?.removeNodeById(it)

                // 同步释放allList数据
                allList.remove(it)
            }

        }

    }

    /**
     * 删除分组（包含里面的书籍）
     */
    private fun deleteBookAndCategory(deletedCategory: BookShelfBookCategory?) {
        // Deletes a category node together with its books through the view model and, on success,
        // removes it from allList and the adapter.
        Logger.e("XXBookShelfFragment", "deleteBookAndCategory", true)
        if (deletedCategory == null) {
            Logger.e(
                "XXBookShelfFragment", "[deleteBookAndCategory] failed.", true
            )
            return
        }

        val deletedCategoryArray = arrayListOf<BookShelfBookCategory>()
        deletedCategoryArray.add(deletedCategory)
        val deletedLiveData = getBookshelfViewModel().deleteBookshelfList(deletedCategoryArray)
        // The observer is tied to the activity's lifecycle, so the toast and list update can still
        // run after this fragment's view is gone.
        deletedLiveData.observe(requireActivity()) {
            if (it == true) {
                deletedCategoryArray.clear()
                allList.remove(deletedCategory)

                xxBookshelfListAdapter?.removeNodeById(deletedCategory)

                notifyBookshelfListChanged()

                ReaderToast.makeTextWithMessage(getContext(), "删除成功", Toast.LENGTH_SHORT).show()
            } else {
                ReaderToast.makeTextWithMessage(getContext(), "删除失败", Toast.LENGTH_SHORT).show()
            }

        }
    }

    /**
     * Restores normal mode: pull-to-refresh and the title come back, the app bar listener and
     * scroll behaviour are reattached, selection state is cleared and the tab bar is shown again.
     */
    private fun exitEditMode() {
        isInEditMode = false
        bookshelfPullDown?.setEnabled(true)
        bookshelfTitle?.setVisibility(View.VISIBLE)
        // This is the same listener instance removed in goToEditMode, so it is not attached twice.
        appBarLayout?.addOnOffsetChangedListener(onOffsetChangedListener)
        appBarLayout?.setVisibility(View.VISIBLE)
        (bookshelfList?.getLayoutParams() as CoordinatorLayout.LayoutParams)
            .behavior = AppBarLayout.ScrollingViewBehavior()
        bookshelfEditTitle?.setVisibility(View.GONE)
        setBackground()
        xxBookshelfListAdapter?.editMode = false
        // The adapter's footer flag is set back; goToEditMode turned it off for editing.
        xxBookshelfListAdapter?.hasFooter_ = true

        xxBookshelfListAdapter?.nodes!!.forEach {
            it.setSelected(false)
        }
        xxBookshelfListAdapter?.bookCount = 0
        xxBookshelfListAdapter?.extraNodes?.clear()
        xxBookshelfListAdapter?.selectedCount = 0
        // In edit mode the adapter holds every node, so it becomes the new allList, and
        // checkFilterStatusAfterAction then reapplies the earlier filter.
        xxBookshelfListAdapter?.nodes?.let {
            allList.clear()
            allList.addAll(it)
        }
        checkFilterStatusAfterAction()
        notifyBookshelfListChanged()
        // The suggestion list is rebuilt using the total mark count from BookmarkHandle, since
        // goToEditMode emptied it.
        refreshInternalBook(bookshelfViewModel.getInternalBooks().value, BookmarkHandle.getInstance().getAllMarks().size)
        layoutManager = createLayoutManager(curDisplayMode)
        bookshelfList?.setLayoutManager(layoutManager)
        (activity as ITabViewApi).setTabviewVisibility(View.VISIBLE)
        bookshelfEditFooter?.setVisibility(View.GONE)
    }

    /**
     * 递归地根据BookShelfNode数据添加到各个列表里
     */
    private fun filterBookToList(
        node: BookShelfNode,
        xxList : MutableList<BookShelfNode>,
        finishedList : MutableList<BookShelfNode>,
        unFinishedList : MutableList<BookShelfNode>,//未完结的书
        notReadList : MutableList<BookShelfNode>,//没有看过的书
        freeList : MutableList<BookShelfNode> //免费读的书
    ) {
        // Sorts one node into the buckets, recursing into a category's marks. A finished unread
        // mark goes to finished and notRead; an unfinished mark goes to unFinished and also to
        // xxList when it has new content or is unread.
        if (node is BookShelfBookCategory)
            node.getMarkList()?.forEach { filterBookToList(it,xxList,finishedList,unFinishedList,notReadList,freeList) }
        else if (node is Mark) {
            val onlineTag =
                OnlineTagHandle.getInstance().getTag(node.getBookId().toString())
            var hasRead =
                (onlineTag?.curCCID ?: 0L) > 0 || (onlineTag?.lastReadPoint ?: 0L) > 0
            if(node.getIsFinish()==1)  {
                finishedList.add(node)
            }
            else{
                unFinishedList.add(node)
                if(node.hasNewContent() or !hasRead)
                    xxList.add(node)
            }
            // Unread and limited-free checks apply to finished and unfinished books alike.
            if(!hasRead)notReadList.add(node)
            if(node.isLimitFree())freeList.add(node)
        }
        else Logger.e("XXBookShelfFragment", "[filterBookToList] failed.",true)

    }

    /**
     * The tag matches the one used when showSingleCategoryDialog shows the category dialog; null
     * when it is not showing.
     */
    private fun findCategoryBookListFragment(): BSSingleCategoryDialogFragment? {
        return activity?.supportFragmentManager?.findFragmentByTag("BSSingleCategoryDialogFragment") as? BSSingleCategoryDialogFragment 
    }

    /**
     * Subtracts each child's item count until the position fits. With children of 10 and 6 items,
     * position 12 becomes 2 in the second child; position 16 passes both and returns null.
     */
    private fun getAdapterByItemPosition(adapter: ConcatAdapter, i: Int): RecyclerView.Adapter<out RecyclerView.ViewHolder>? {
        var position = i
        adapter.adapters.forEach {
            if(position >= it.itemCount){
                position -= it.itemCount
            }
            else{
                return if (position < 0) {
                    null
                } else{
                    it
                }
            }
        }
        return null
    }

    /**
     * Builds the exit confirmation; confirming finishes the activity, runs logout hooks, then ends
     * the process 500 ms later through the handler.
     */
    private fun getBackCancelDialog(): AlertDialog?{
        if (activity == null) {
            return null
        }
        val inflate = View.inflate(context, R.layout.message_dialog_normal, null)
        val message = inflate.findViewById<TextView>(R.id.message_dialog_message)
        message?.text="确定退出青禾阅读？"
        return AlertDialog.Builder(activity)
            .setView(inflate)
            .setPositiveButton("退出") { dialog: DialogInterface, which: Int ->
                if (activity != null) {
                    requireActivity().finish()
                    LoginManager.onAppExit()
                    CommonConfig.pendingFlag = 0
                    RDM.stat("event_D119", null, applicationContext)
                    handler?.postDelayed(Runnable { exitProcess(0) },500)
                }
                EventTrackAgent.trackDialogButtonClick(dialog, which)
            }
            .setNegativeButton("取消") { dialog: DialogInterface, which: Int ->
                RDM.stat("event_D120", null, applicationContext)
                EventTrackAgent.trackDialogButtonClick(dialog, which)
            }.setOnCancelListener {
                RDM.stat("event_D121", null, applicationContext)
            }.create()
    }

    /**
     * Keeps category nodes as they are and gathers every loose Mark into one new category whose id
     * is bigTitle or "-100". For [A, C, B] with bigTitle null the result is [C, {id "-100": A,
     * B}].
     */
    private fun getBookShelfBookCategory(
        firstReadedList: List<BookShelfNode>,
        bigTitle:String?
    ): MutableList<BookShelfBookCategory> {
        val filterBookShelfBookCategoryList: MutableList<BookShelfBookCategory> = ArrayList()
        val len = firstReadedList.size
        var bookShelfBookCategory: BookShelfBookCategory? = null
        for (i in 0 until len) {
            val bookShelfNode = firstReadedList[i]
            if (bookShelfNode is Mark) {
                if (bookShelfBookCategory == null) {
                    bookShelfBookCategory = BookShelfBookCategory()
                }
                bookShelfBookCategory.setId(bigTitle?:"-100")
                bookShelfBookCategory.add(bookShelfNode)
            } else if (bookShelfNode is BookShelfBookCategory) {
                filterBookShelfBookCategoryList.add(bookShelfNode)
            }
        }
        // The gathered category is appended last, after every existing category.
        if (bookShelfBookCategory != null) {
            filterBookShelfBookCategoryList.add(bookShelfBookCategory)
        }
        return filterBookShelfBookCategoryList
    }

    private fun goSearch() {
        try {
            // Opens the search page inside CommonPageFrameActivity; a failed launch is only
            // logged.
            val intent = Intent(requireActivity(), CommonPageFrameActivity::class.java)
            intent.putExtra("PAGE_FRAME_FRAGMENT_PATH", "/mian_page/book_search")
            intent.putExtra("PAGE_FRAME_FRAGMENT_PARAMS",
                LaunchParams.Builder().setShowTitleBar(false).setShowSearchBar(true).setTitle("搜索").build())
            startActivity(intent)
        } catch (e: Exception) {
            Logger.e("XXBookShelfFragment", "jumpToSearch | error = ${e.message}")
        }
    }

    /**
     * Enters edit mode: hides the title and app bar, drops the scroll behaviour and
     * pull-to-refresh, and switches the adapter to editing with no footer.
     */
    private fun goToEditMode() {
        isInEditMode = true
        bookshelfPullDown?.setEnabled(false)
        bookshelfTitle?.setVisibility(View.GONE)
        appBarLayout?.removeOnOffsetChangedListener(onOffsetChangedListener)
        appBarLayout?.setVisibility(View.GONE)
        (bookshelfList?.getLayoutParams() as CoordinatorLayout.LayoutParams)
            .behavior = null
        bookshelfEditTitle?.setVisibility(View.VISIBLE)
        setBackground()
        xxBookshelfListAdapter?.editMode = true
        xxBookshelfListAdapter?.hasFooter_ = false
        // Editing works on the whole shelf, so a narrowed filter is replaced by allList;
        // exitEditMode later reapplies the filter.
        if (currentFilterType.enumFilterType != EnumFilterType.ALL) {
            xxBookshelfListAdapter?.nodes?.clear()
            xxBookshelfListAdapter?.nodes?.addAll(allList)
        }
        notifyBookshelfListChanged()
        // The suggested books are emptied while editing and only redrawn when the list is idle.
        xxInternalBookListAdapter?.books?.clear()
        //只在RecyclerView不在计算布局且处于静止状态时刷新,否则notifyDataSetChanged会抛出异常
        if(bookshelfList?.isComputingLayout == false && bookshelfList?.scrollState == RecyclerView.SCROLL_STATE_IDLE)
            xxInternalBookListAdapter?.notifyDataSetChanged()

        // A new layout manager is installed and the tab bar hidden; selection starts cleared.
        layoutManager = createLayoutManager(curDisplayMode)
        bookshelfList?.setLayoutManager(layoutManager)
        (activity as ITabViewApi).setTabviewVisibility(View.GONE)
        bookshelfEditFooter?.setVisibility(View.VISIBLE)
        setSelectAll(false)
        updateEditHeaderAndFooter()
    }

    /**
     * Both adapters are created before joining them; isolated view types keep each child's view
     * type numbers apart, and the shelf comes first.
     */
    private fun initContactBookAdapter(){
        val config = ConcatAdapter.Config.Builder().setIsolateViewTypes(true).build()
        initNormalBookAdapter()
        initInternalBookAdapter()
        contactAdapter = ConcatAdapter(config, xxBookshelfListAdapter,xxInternalBookListAdapter)
        bookshelfList?.adapter = contactAdapter
    }

    private fun initInternalBookAdapter() {
        // The adapter is only created once and reused across calls.
        if (xxInternalBookListAdapter == null) {
            xxInternalBookListAdapter = XXInternalBookListAdapter(requireContext())
        }
        xxInternalBookListAdapter?.apply {
            internalClickListener = (object : OnInternalClickListener {
                // Clicking a suggestion opens it and swaps it out of the shown six. With shown
                // b1..b6 and reserve [b7, b8], clicking b3 shows b1, b2, b4, b5, b6, b7 and leaves
                // [b8]; when BookmarkHandle holds exactly 5 marks the list is emptied instead.
                override fun onInternalBookClick(internalBook: InternalBook) {
                    openBook(internalBook)
                    if (LoginManager.isLogin()) {
                        //用户登录状态
                        if (BookmarkHandle.getInstance().getAllMarks().size ==
                            5
                        ) {
                            xxInternalBookListAdapter?.books?.clear()
                        } else {
                            topSixBookList.remove(internalBook)
                            if (internalBookList.size > 0) {
                                topSixBookList.add(internalBookList.first())
                                internalBookList.removeAt(0)
                            }
                            xxInternalBookListAdapter?.books?.clear()
                            xxInternalBookListAdapter?.books?.addAll(topSixBookList)
                        }
                        if (bookshelfList != null  && !bookshelfList!!.isComputingLayout && bookshelfList!!.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            xxInternalBookListAdapter?.notifyDataSetChanged()
                        }

                        val api =
                            YWRouter.getProvider(IBookshelfApi::class.java)
                        // Logged in, the book is added to the shelf through IBookshelfApi with a
                        // listener bound to this fragment.
                        api?.addToBookshelf(internalBook.bookid, AddToBookshelfListener(this@XXBookshelfFragment, internalBook))

                    } else {
                        //用户未登录
                        if (BookmarkHandle.getInstance().getAllMarks().size == 5) {
                            xxInternalBookListAdapter?.books?.clear()
                        } else {
                            topSixBookList.remove(internalBook)
                            if (internalBookList.size > 0) {
                                topSixBookList.add(internalBookList.first())
                                internalBookList.removeAt(0)
                            }
                            xxInternalBookListAdapter?.books?.clear()
                            xxInternalBookListAdapter?.books?.addAll(topSixBookList)
                        }
                        if (bookshelfList != null  && !bookshelfList!!.isComputingLayout && bookshelfList!!.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            xxInternalBookListAdapter?.notifyDataSetChanged()
                        }

                        // Logged out, a LocalMark is built from the suggestion with every time
                        // field set to now, stored locally, kept in bkdBookList for a later merge,
                        // and the shelf is reloaded.
                        val localMark =
                            LocalMark(internalBook.title, "", 0L, 4, false)
                        localMark.id = internalBook.bookid.toString()
                        localMark.bookId = internalBook.bookid
                        localMark.author = internalBook.author
                        internalBook.isfinished?.let {
                            localMark.setFinished(it.toInt())
                            // An unfinished book, isfinished 0, also copies its last update time
                            // and chapter.
                            if (it.toInt() == 0) {
                                localMark.lastUpdateTime = internalBook.lastuploadtime
                                localMark.lastUpdateChapter = internalBook.lastcname
                            }
                        }
                        localMark.limitFreeEndTime = internalBook.limitFreeEndTime.toString()
                        localMark.discount = internalBook.discount
                        val currentTimeMillis = System.currentTimeMillis()
                        localMark.addBookShelfTime = currentTimeMillis
                        localMark.operateTime = currentTimeMillis
                        localMark.lastReadTime = currentTimeMillis
                        localMark.latestOperateTime = currentTimeMillis
                        BookmarkHandle.getInstance().addMark(localMark)
                        bkdBookList.add(localMark)
                        requestBookshelfList()
                    }
                }

            })
        }
    }

    private fun initNormalBookAdapter() {
        // The shelf adapter is recreated on every call, then its click and edit listeners, display
        // mode, nodes and sort are set.
        xxBookshelfListAdapter = XXBookshelfListAdapter(requireActivity(), true).apply {
            nodeClickListener = (object :OnBookshelfNodeClickListener{
                override fun onNodeClick(node: BookShelfNode?) {
                    // Logged in, a click opens the single-book action dialog; outside the ALL
                    // filter a mark with a positive category id is matched to its category in
                    // allList so the dialog acts on that category.
                    if (LoginManager.isLogin()){
                        val isAllTab = currentFilterType.enumFilterType == EnumFilterType.ALL
                        var currentCategory:BookShelfBookCategory? = null
                        if (!isAllTab){
                            if (node is Mark){
                                val categoryId = node.categoryID
                                if (categoryId>0 && allList.isNotEmpty()){
                                    val bookShelfCategory = allList.firstOrNull() { book ->
                                        book.isCategory && book.id == categoryId.toString()
                                    }
                                    if (bookShelfCategory is BookShelfBookCategory){
                                        currentCategory = bookShelfCategory
                                    }
                                }
                                Logger.i(TAG,"initNormalBookAdapter onBookLongClick currentCategory = $currentCategory",true)
                            }
                        }
                        showSingleBookMoreActionDialog(
                            activity ?: return,
                            node ?: return,
                            isAllTab, 0, currentCategory
                        )
                    }else{
                        // Logged out, the click starts login and shows the dialog only if the
                        // login task reports status 1.
                        val readerBaseActivity = activity as ReaderBaseActivity
                        readerBaseActivity.setLoginNextTask {
                            fun loginCallBack(fragment: XXBookshelfFragment,activity: ReaderBaseActivity,node: BookShelfNode?,int: Int){
                                when(int){
                                    1 -> fragment.showSingleBookMoreActionDialog(activity,node ?: return,fragment.currentFilterType.enumFilterType == EnumFilterType.ALL,0,null)
                                }
                            }
                            loginCallBack(this@XXBookshelfFragment,readerBaseActivity,node,it)
                        }
                        readerBaseActivity.startLogin()
                    }
                }

                override fun onBlankAreaClick() {
                    if (activity!=null) {
                        (activity as ITabViewApi).goRecommendTab()
                    }
                }

                // A long click opens the category dialog for the node with position 1.
                override fun onNodeLongClick(node: BookShelfNode?) {
                    showSingleCategoryDialog(
                        activity ?: return, node ?: return, 1
                    )
                }

                // Flags the return from the reader so onResume reloads the shelf.
                override fun onMarkClick(mark: Mark?) {
                    context?.let{
                        if (mark!=null){
                            isFromReader = true
                        }
                    }
                    getBookshelfViewModel().openBook(context,mark)
                }

                override fun onNodeCheckClick(node: BookShelfNode?) {
                    showCategoryMoreActionDialog(
                        activity ?: return, node ?: return
                    )
                }

            })
        }
        xxBookshelfListAdapter?.editClickListener = (object : OnEditClickListener {
            // Toggles the selection of a node in edit mode and updates the counters.
            override fun onEditItemChecked(
                bookshelfNode: BookShelfNode,
                bookNodeType: Int,
                isGrid: Boolean,
                groupEditSelectedAllIv: ImageView,
                editSelectedAllIv: ImageView,
            ) {
                // bookCount counts selected nodes and selectedCount counts books. Here
                // bookNodeType 1 is a single book; anything else is a category, so selecting a
                // category of 4 books adds 1 to bookCount and 4 to selectedCount.
                if (bookshelfNode.isSelected) {
                    bookshelfNode.setSelected(false)
                    if (isGrid) {
                        groupEditSelectedAllIv.background =
                            YWResUtil.getDrawable2(context, com.xx.reader.bookshelf.impl.R.drawable.bs_edit_grid_bookshelf_unselected)
                    } else {
                        editSelectedAllIv.background =
                            YWResUtil.getDrawable2(context, com.xx.reader.bookshelf.impl.R.drawable.bs_edit_grid_bookshelf_unselected)
                    }
                    xxBookshelfListAdapter!!.bookCount =
                        xxBookshelfListAdapter!!.bookCount - 1
                    xxBookshelfListAdapter?.extraNodes!!.remove(bookshelfNode)
                    if (1 == bookNodeType) {
                        xxBookshelfListAdapter!!.let {
                            it.selectedCount = it.selectedCount - 1
                        }
                    } else {
                        val bookShelfBookCategory = bookshelfNode as BookShelfBookCategory
                        xxBookshelfListAdapter!!.let {
                            it.selectedCount = it.selectedCount - bookShelfBookCategory.size
                        }
                    }
                } else {
                    bookshelfNode.setSelected(true)
                    if (isGrid) {
                        groupEditSelectedAllIv.background =
                            YWResUtil.getDrawable2(context, com.xx.reader.bookshelf.impl.R.drawable.bs_edit_grid_bookshelf_selected)
                    } else {
                        editSelectedAllIv.background =
                            YWResUtil.getDrawable2(context, com.xx.reader.bookshelf.impl.R.drawable.bs_edit_grid_bookshelf_selected)
                    }
                    xxBookshelfListAdapter!!.bookCount =
                        xxBookshelfListAdapter!!.bookCount + 1
                    xxBookshelfListAdapter?.extraNodes!!.add(bookshelfNode)
                    if (1 == bookNodeType) {
                        xxBookshelfListAdapter!!.let {
                            it.selectedCount = it.selectedCount + 1

                        }
                    } else {
                        val bookShelfBookCategory = bookshelfNode as BookShelfBookCategory
                        xxBookshelfListAdapter!!.let {
                            it.selectedCount = it.selectedCount + bookShelfBookCategory.size

                        }
                    }
                }
                // Select-all is on once the number of selected nodes equals the number of shown
                // nodes.
                setSelectAll(
                    xxBookshelfListAdapter?.bookCount == xxBookshelfListAdapter?.nodes?.size
                )
                updateEditHeaderAndFooter()
            }

            // Same counting as onEditItemChecked, but here bookNodeType 0 is the single book and
            // any other value a category.
            override fun onEditIconClick(
                bookshelfNode: BookShelfNode,
                bookNodeType: Int,
                editSelectedAllIv: ImageView,
            ) {
                if (bookshelfNode.isSelected) {
                    bookshelfNode.setSelected(false)
                    editSelectedAllIv.background =
                        YWResUtil.getDrawable2(context, com.xx.reader.bookshelf.impl.R.drawable.bs_edit_bookshelf_unselected)
                    xxBookshelfListAdapter!!.bookCount =
                        xxBookshelfListAdapter!!.bookCount - 1
                    xxBookshelfListAdapter?.extraNodes!!.remove(bookshelfNode)
                    if (bookNodeType == 0) {
                        xxBookshelfListAdapter!!.let {
                            it.selectedCount = it.selectedCount - 1
                        }
                    } else {
                        val bookShelfBookCategory = bookshelfNode as BookShelfBookCategory
                        xxBookshelfListAdapter!!.let {
                            it.selectedCount = it.selectedCount - bookShelfBookCategory.size
                        }
                    }
                } else {
                    bookshelfNode.setSelected(true)
                    editSelectedAllIv.background =
                        YWResUtil.getDrawable2(context, com.xx.reader.bookshelf.impl.R.drawable.bs_edit_bookshelf_selected)
                    xxBookshelfListAdapter!!.bookCount =
                        xxBookshelfListAdapter!!.bookCount + 1
                    xxBookshelfListAdapter?.extraNodes!!.add(bookshelfNode)
                    if (bookNodeType == 0) {
                        xxBookshelfListAdapter!!.let {
                            it.selectedCount = it.selectedCount + 1
                        }
                    } else {
                        val bookShelfBookCategory = bookshelfNode as BookShelfBookCategory
                        xxBookshelfListAdapter!!.let {
                            it.selectedCount = it.selectedCount + bookShelfBookCategory.size
                        }
                    }
                }
                setSelectAll(
                    xxBookshelfListAdapter?.bookCount == xxBookshelfListAdapter?.nodes?.size
                )
                updateEditHeaderAndFooter()
            }
        })

        xxBookshelfListAdapter?.apply {
            displayMode = curDisplayMode
        }
        // Seeds the adapter from BookShelfNodeHandler's current nodes, sorted by the saved mode,
        // before any network result arrives.
        val bookShelfNodeList: List<BookShelfNode> = BookShelfNodeHandler.getInstance().getNodeList()
        Logger.d(TAG,"bookShelfNodeList size = ${bookShelfNodeList.size}",true)
        xxBookshelfListAdapter?.apply {
            nodes?.clear()
            nodes?.addAll(bookShelfNodeList)
            sortBy = curSortMode
            sortNodes()
        }
    }

    /**
     * Binds every view, its click handlers and statistics, then starts observing deletions and
     * requests the shelf list.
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
                    .setViewModel(XXProfileHistoryPageViewModel::class.java).build()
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
        setBackground()
        xxAdPosition = bookshelfRootView.findViewById(R.id.bookshelf_advertisement_position)
        mXXBookTimeItemView = bookshelfRootView.findViewById(R.id.all_free_time_view)
        mXXBookTimeItemViewll = bookshelfRootView.findViewById(R.id.all_free_time_view_ll)
        bookshelfFilterll = bookshelfRootView.findViewById(R.id.bookshelf_filter_ll)
        bookshelfEditFinish = bookshelfRootView.findViewById(R.id.bookshelf_edit_finish)
        // Edit-bar buttons report with pdid "bookshelf_edit" and x2 "3"; the pin and select-all
        // buttons add x5 data built at report time.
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
            dataSet?.put("x5", buildX5JsonForSelectAll())
        }
        editSelectedAllContainer?.setOnClickListener { view -> onSelectAllClick(view) }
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
        simpleAd?.setOnClickListener { view -> onRecommendClickFirst(view) }
        complexAd?.setOnClickListener { view -> onRecommendClickSecond(view) }
        bookshelfList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                Logger.i(
                    TAG,
                    "onScrolled | dx = $dx, dy = $dy canScroll = ${bookshelfList?.canScrollVertically(-1)}"
                )
                // In edit mode pull-to-refresh stays off; otherwise it is on only when the app bar
                // is fully expanded and the list cannot scroll further up.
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
        bookshelfPullDown = bookshelfRootView.findViewById(R.id.bookshelf_pull_down)
        bookshelfPullDown?.setOnRefreshListener { onRefreshRequested() }
        loadingFailedLayout = bookshelfRootView.findViewById(R.id.bookshelf_loading_failed_layout)
        loadingFailedLayout?.setRetryClickListener { view -> onRetryClick(view) }
        val appBar = bookshelfRootView.findViewById<AppBarLayout>(R.id.bookshelf_app_bar_layout)
        appBarLayout = appBar
        val listener = AppBarLayout.OnOffsetChangedListener { layout, offset ->
            onAppBarOffsetChanged(layout, offset)
        }
        onOffsetChangedListener = listener
        appBar?.addOnOffsetChangedListener(listener)
        // Posting waits until the app bar has been laid out, so its measured height is known when
        // maxScrollHeight is computed.
        appBarLayout?.post { onAppBarLaidOut() }
        llSortType = bookshelfRootView.findViewById(R.id.ll_sort_type)
        tvSortType = bookshelfRootView.findViewById(R.id.tv_sort_type)
        llFilterType = bookshelfRootView.findViewById(R.id.ll_filter_type)
        tvFilterType = bookshelfRootView.findViewById(R.id.tv_filter_type)
        ivFilterType = bookshelfRootView.findViewById(R.id.iv_filter_type)
        rvFilterType = bookshelfRootView.findViewById(R.id.rv_filter_type)
        // The sort and filter buttons use INoDoubleOnClickListener so a quick double tap does not
        // open two menus.
        llSortType?.setOnClickListener(object : INoDoubleOnClickListener() {
            override fun onNoDoubleClick(view: View?) {
                showSelectSortTypePop()
            }
        })
        llFilterType?.setOnClickListener(object : INoDoubleOnClickListener() {
            override fun onNoDoubleClick(view: View?) {
                showFilterTypePop()
            }
        })
        bookshelfEditTop?.setOnClickListener { view -> onAddToTopClick(view) }
        bookshelfEditGroup?.setOnClickListener { view -> onMoveToCategoryClick(view) }
        observeDeletedBooks()
        // The shelf list is requested from the view model here as well as later through
        // requestBookshelfList in onViewCreated.
        bookshelfViewModel.requestBookshelfList()
    }

    /**
     * Toggles whole-shelf selection. Selecting all of [a book, a category of 3] sets selectedCount
     * to 4 and bookCount to 2; deselecting zeros both and empties the selection.
     */
    private fun onSelectAllClick(view: View) {
        if (isSelectedAll) {
            isSelectedAll = false
            xxBookshelfListAdapter?.nodes!!.forEach {
                it.isSelected = false
            }

            xxBookshelfListAdapter?.bookCount = 0
            xxBookshelfListAdapter?.selectedCount = 0
            xxBookshelfListAdapter?.extraNodes?.clear()
        } else {
            isSelectedAll = true
            var count = 0
            xxBookshelfListAdapter?.nodes!!.forEach {
                it.isSelected = true

                xxBookshelfListAdapter?.extraNodes?.add(it)
                if (it is BookShelfBookCategory) {
                    count += it.size
                } else {
                    count++
                }
            }
            xxBookshelfListAdapter?.selectedCount = count
            xxBookshelfListAdapter?.bookCount = xxBookshelfListAdapter?.nodes?.size!!
        }
        updateEditHeaderAndFooter()
        notifyBookshelfListChanged()
        EventTrackAgent.onClick(view)
    }

    /**
     * The simple and complex ad cards both open the same recommend page link.
     */
    private fun onRecommendClickFirst(view: View) {
        URLCenter.excuteURL(requireActivity(), "unitexxreader://nativepage/client/recommend")
        EventTrackAgent.onClick(view)
    }

    private fun onRecommendClickSecond(view: View) {
        URLCenter.excuteURL(requireActivity(), "unitexxreader://nativepage/client/recommend")
        EventTrackAgent.onClick(view)
    }

    private fun onRefreshRequested() {
        doRefresh(false)
    }

    /**
     * Without a network the retry only records the click; otherwise the error view is hidden and
     * the shelf and suggested books are requested again.
     */
    private fun onRetryClick(view: View) {
        if (!NetWorkUtil.isNetworkConnected(context)) {
            EventTrackAgent.onClick(view)
            return
        }

        loadingFailedLayout?.visibility = View.GONE
        bookshelfList?.visibility = View.VISIBLE

        // 重新加载列表数据
        requestBookshelfList()
        requestInternlBook()
        EventTrackAgent.onClick(view)
    }

    /**
     * The filter bar is hidden once the app bar has scrolled at least maxScrollHeight, but only
     * while a countdown is running; pull-to-refresh follows the same rule as the scroll listener.
     */
    private fun onAppBarOffsetChanged(
        appBarLayout: AppBarLayout,
        verticalOffset: Int
    ) {
        if (isLimit) {
            if (abs(verticalOffset) >= maxScrollHeight) {
                bookshelfFilterll?.visibility = View.GONE
            } else {
                bookshelfFilterll?.visibility = View.VISIBLE
            }
        }
        appBarVerticalOffset = verticalOffset
        bookshelfPullDown?.let {
            it.isEnabled = verticalOffset >= 0 && !bookshelfList!!.canScrollVertically(-1)
        }
    }

    /**
     * maxScrollHeight is the app bar height minus 48 dp; a 400 px bar at density 3 gives 400 - 144
     * = 256 px.
     */
    private fun onAppBarLaidOut() {
        val measuredHeight = appBarLayout?.measuredHeight ?: 0
        maxScrollHeight = measuredHeight - YWCommonUtil.dpToPx(48f)
        Logger.i(
            "XXBookShelfFragment",
            "measuredHeight = $measuredHeight maxScrollHeight = $maxScrollHeight",
            true
        )
    }

    /**
     * Shows the no-network toast and returns true when no network is available, letting callers
     * stop early.
     */
    private fun networkNotConnected(): Boolean {
        if (!YWNetUtil.isNetworkAvailable(context)) {
            ReaderToast.makeTextWithMessage(
                context,
                YWResUtil.getString2(context, R.string.bs_no_network_action_prompt), 0
            ).show()
            return true
        }
        return false
    }

    /**
     * Pins or unpins the selected nodes. More than 10 selected is refused; if any is unpinned, all
     * are pinned, and if every one is pinned, all are unpinned.
     */
    private fun onAddToTopClick(view: View) {
        if (networkNotConnected()) {
            EventTrackAgent.onClick(view)
            return
        }
        val nodes = xxBookshelfListAdapter?.extraNodes ?: mutableListOf()
        if (nodes.size > 10) {
            ReaderToast.makeTextWithMessage(context, "最多只能置顶10本哦", 0).show()
            EventTrackAgent.onClick(view)
            return
        }
        // 是否应该置顶
        val shouldTop = nodes.find {
            !it.isFixedAtTop
        }
        bookshelfViewModel.setBookTopStatus(
            context,
            shouldTop != null,
            nodes,
            true
        )
        EventTrackAgent.onClick(view)
    }

    /**
     * Opens the category picker for the selected nodes from the shelf, filterType 0, only when
     * something is selected.
     */
    private fun onMoveToCategoryClick(view: View) {
        if (networkNotConnected()) {
            EventTrackAgent.onClick(view)
            return
        }

        val nodes = xxBookshelfListAdapter?.extraNodes ?: mutableListOf()
        if (nodes.isNotEmpty()) {
            batchMoveToCategory(nodes, 0)
        }
        EventTrackAgent.onClick(view)
    }

    /**
     * Younger mode is off when the service is absent.
     */
    private fun isYoungerMode(): Boolean {
        return BookshelfModule.youngerModeService?.isYoungerMode() ?: false
    }

    /**
     * Flattens the logged-out nodes into marks, with categories contributing their books, and adds
     * each book to the account through IBookshelfApi; the local list shadows the field of the same
     * name.
     */
    private fun mergeBkdBookshelf() {
        val bkdBookList = mutableListOf<Mark>()
        this.bkdBookList.forEach { node ->
            if (node is BookShelfBookCategory) {
                bkdBookList.addAll(node.markList)
            } else {
                node as Mark
                bkdBookList.add(node)
            }
        }
        bkdBookList.forEach { mark ->
            YWRouter.getProvider(IBookshelfApi::class.java)
                ?.addToBookshelf(mark.bookId, MergeBkdBookshelfListener(mark))
        }
    }

    /**
     * Opens the category picker for one book. currentCategory is the category the book sits in;
     * mode 1 also removes the book from that category and refreshes the category dialog.
     */
    private fun moveMarkToCategory(mark: Mark, mode: Int, currentCategory: BookShelfBookCategory?) {
        Logger.i("XXBookShelfFragment", "currentCategory = $currentCategory")
        if (activity?.isFinishing == true) return
        val dialog = if (mode == 1) {
            BSCategoryDialog.newInstance(true, true)
        } else {
            BSCategoryDialog.newInstance(true, false)
        }
        val nodeList = mutableListOf<BookShelfNode>(mark)
        dialog.setOnBookCategoryOperateListener(object : BSCategoryDialog.OnBookCategoryOperateListener {
            // 新建了分组，并分组里选择书
            override fun onCategoryCreated(category: BookShelfBookCategory?) {
                // A newly created category is inserted locally, receives the book, joins the
                // adapter and allList, and is reported to the server.
                if (category == null) return
                category.latestOperateTime = bookshelfViewModel.getLatestOperateTime(nodeList)
                BookmarkHandle.getInstance().insertCategory(category)
                moveNodes2Category(nodeList, category, mode)
                xxBookshelfListAdapter?.addCategory(category)
                allList.add(category)
                bookshelfViewModel.addToCategory(
                    activity,
                    category,
                    getBookShelfBookCategory(
                        nodeList,
                        currentCategory?.id
                    )
                )

                if (mode == 1) {
                    currentCategory?.markList?.removeAll(nodeList)
                    findCategoryBookListFragment()?.refreshCategoryBookList()
                    if (currentCategory?.markList.isNullOrEmpty()) {
                        deleteEmptyCategory(currentCategory)
                    }
                }
                xxBookshelfListAdapter?.sortNodes()
                notifyBookshelfListChanged()
            }

            // 选择「移出分组」
            override fun moveCurrentToShelf(bookShelfBookCategory: BookShelfBookCategory?) {
                Logger.i("XXBookShelfFragment", "bookShelfBookCategory = $bookShelfBookCategory")

                // The book is taken out of its category, put back on the shelf adapter and stored
                // under category -100, and the server is sent a one-category list under that id.
                bookShelfBookCategory ?: return

                val allBookList = mutableListOf<Mark>(mark)
                if (allBookList.isEmpty()) return

                val topBooks = ArrayList<Mark>()
                val bookshelfBooks = ArrayList<Mark>()
                val tempCategory = BookShelfBookCategory().also {
                    it.id = bookShelfBookCategory.id
                }
                // 移出分组
                bookShelfBookCategory.markList.removeAll(allBookList)
                topBooks.addAll(allBookList)
                xxBookshelfListAdapter?.addMarks(allBookList)
                bookshelfBooks.addAll(allBookList)

                tempCategory.markList.addAll(topBooks)

                BookmarkHandle.getInstance().updateMarksCategory(bookshelfBooks, -100L)
                ReaderToast.makeTextWithMessage(context, "已移回书架", 0).show()

                val categories = mutableListOf<BookShelfBookCategory>()
                categories.add(tempCategory)
                YWRouter.getProvider(IBookshelfApi::class.java).updateCategories(-100, categories)

                // 移走了书籍，分类就变空了，也从UI中删除此空分类
                if (bookShelfBookCategory.size == 0) {
                    // A category left with no books is removed from the adapter and allList.
                    xxBookshelfListAdapter?.removeNodeById(bookShelfBookCategory)
                    allList.remove(bookShelfBookCategory)
                }
                xxBookshelfListAdapter?.sortNodes()
                notifyBookshelfListChanged()
                findCategoryBookListFragment()?.refreshCategoryBookList()
            }

            // 选择分组
            override fun onCategorySelected(category: BookShelfBookCategory?) {
                // Picking the category the book is already in does nothing.
                if (currentCategory != null && category != null && currentCategory.id == category.id) {
                    return
                }
                val addCount = bookshelfViewModel.getMarkSize(nodeList, category)
                if (checkMaxAddNumber(addCount)) return

                // Only categories already shown on the shelf are accepted; an index of -1 ends the
                // move.
                val index = xxBookshelfListAdapter?.indexOfNode(category) ?: -1
                // UI中已有此分组
                if (index < 0) return

                moveNodes2Category(nodeList, category, mode)
                bookshelfViewModel.addToCategoryById(
                    category?.id,
                    getBookShelfBookCategory(
                        nodeList,
                        currentCategory?.id
                    )
                )
                if (mode == 1) {
                    currentCategory?.markList?.removeAll(nodeList)
                    findCategoryBookListFragment()?.refreshCategoryBookList()
                    if (currentCategory?.markList.isNullOrEmpty()) {
                        deleteEmptyCategory(currentCategory)
                    }
                }
                xxBookshelfListAdapter?.sortNodes()
                notifyBookshelfListChanged()
            }

            // Multi-category moves do not arise for a single book, so this callback does nothing.
            override fun moveSelectedCategories(list: MutableList<BookShelfBookCategory>?) {

            }
        })
        val categories = xxBookshelfListAdapter?.getCategories() ?: mutableListOf()
        dialog.fillData(categories, currentCategory)
        activity?.supportFragmentManager?.let {
            dialog.show(it, "BSCategoryDialog")
        }
    }

    /**
     * Core of every move: collects loose books and other categories, unpins any pinned books,
     * reassigns everything in doUpdateListNode, raises the target's operate time if a moved book
     * is newer, and resorts the target's books.
     */
    private fun moveNodes2Category(
        nodeList: List<BookShelfNode>?,
        bookShelfBookCategory: BookShelfBookCategory?,
        mode: Int
    ) {
        if (nodeList == null || bookShelfBookCategory == null) return

        Logger.i(
            "XXBookShelfFragment",
            "moveNodes2Category nodeList.getsize: " + nodeList.size + " ,bookShelfBookCategory: " + bookShelfBookCategory.name,
            true
        )
        val bookShelfCategoryId = bookShelfBookCategory.idLongValue
        // Reset so only the books in this move can raise the category's operate time.
        selectMarkTime = 0L
        val allBookList = ArrayList<Mark>()
        val allCategoryList = ArrayList<BookShelfBookCategory>()
        val topBooks = ArrayList<Mark>()
        nodeList.forEach { node ->
            when (node) {
                is Mark -> {
                    allBookList.add(node)
                    if (node.isFixedAtTop) topBooks.add(node)
                }

                is BookShelfBookCategory -> {
                    // The target category is never moved into itself, but its own pinned books are
                    // still unpinned.
                    if (node.id != bookShelfBookCategory.id) allCategoryList.add(node)
                    node.markList.forEach {
                        if (it.isFixedAtTop) topBooks.add(it)
                    }
                }
            }
        }
        if (topBooks.isNotEmpty()) cancelTopStatus(topBooks)

        doUpdateListNode(allBookList, allCategoryList, bookShelfCategoryId, bookShelfBookCategory, mode)

        // With moved books at times 100 and 250 and a category at 200, the category's stored time
        // becomes 250.
        if (selectMarkTime > bookShelfBookCategory.latestOperateTime) {
            BookmarkHandle.getInstance().updateCategoryOperateTime(
                bookShelfBookCategory.name,
                selectMarkTime
            )
        }

        bookShelfBookCategory.doSort()
    }

    /**
     * RecyclerView throws if notifyDataSetChanged runs during layout, so the redraw only happens
     * while the list is idle; a call made during layout or scrolling is logged and not retried.
     */
    private fun notifyBookshelfListChanged() {
        if (bookshelfList?.isComputingLayout == false && bookshelfList?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            Log.i("XXBookShelfFragment", "notifyBookshelfListChanged scrollState = ${bookshelfList?.scrollState}")
            try {
                xxBookshelfListAdapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Log.e(
                "XXBookShelfFragment",
                "notifyBookshelfListChanged isComputingLayout = ${bookshelfList?.isComputingLayout} scrollState = ${bookshelfList?.scrollState}"
            )
        }
    }

    /**
     * 这里需要处理下，如果为数据，说明有删除操作，需要通知删除分类列表里的删除的是哪些
     */
    private fun observeDeletedBooks() {
        // A non-empty node list from the view model means books were deleted, so the open category
        // dialog is refreshed.
        bookshelfViewModel.getBookNodes().observe(viewLifecycleOwner) {
            if (!it.isNullOrEmpty()) {
                findCategoryBookListFragment()?.refreshCategoryBookList()
            }
        }
    }

    /**
     * Listens for pin and rename results posted on LiveDataBus; each shows a toast, resorts and
     * redraws, and the pin result also updates the pin button label.
     */
    private fun observeLiveDataBusEvents() {
        LiveDataBus.getInstance().with("message_bug_set_book_top_status", Boolean::class.java)
            .observe(viewLifecycleOwner) {
                val message: String = if (it) "已置顶" else "已取消置顶"
                ReaderToast.makeTextWithMessage(context, message, 0).show()
                xxBookshelfListAdapter?.sortNodes()
                notifyBookshelfListChanged()
                updateEditTopText()
            }
        LiveDataBus.getInstance().with("message_bus_rename_category_success", Boolean::class.java)
            .observe(viewLifecycleOwner) {
                val message: String = if (it) "修改成功" else "修改失败"
                ReaderToast.makeTextWithMessage(context, message, 0).show()
                xxBookshelfListAdapter?.sortNodes()
                notifyBookshelfListChanged()
            }
    }

    /**
     * Status 3 shows the logged-out header whose button starts login and reloads the shelf on
     * success; any other status fills the sign-in area and the guide. Statistics are rebound on
     * each result.
     */
    private fun onSignInInfoLoaded(
        fragment: XXBookshelfFragment,
        info: SignInInfo?
    ) {
        info ?: return
        StatisticsBinder.bindStatistical(
            fragment.bookshelfSignIn,
            AppStaticButtonStat(
                "sign",
                fragment.buildX5JsonForSign(
                    info.status != 3,
                    info.status == 1,
                    XXBookShelfConfig.isSignSwitchOn(),
                    info.status == 2
                )
            )
        )
        // The link from the sign-in info is stored in welfareUrl, which the guide click opens.
        if (info.status != 3) {
            fragment.setSignData(info)
            fragment.welfareUrl = info.qurl
            fragment.showGuide()
        } else {
            fragment.bookshelfLoginTitle?.visibility = View.VISIBLE
            fragment.signTodayReadTimeLl?.visibility = View.GONE
            fragment.bookshelfSignIn?.apply {
                setOnClickListener { v: View? ->
                    (fragment.activity as ReaderBaseActivity).setLoginNextTask { status: Int ->
                        if (status == 1) {
                            fragment.requestBookshelfList()
                            fragment.checkYoungerModeAndAction(YoungerModeChangeAction(fragment))
                        }
                    }
                    (fragment.activity as ReaderBaseActivity).startLogin()
                    EventTrackAgent.onClick(v)
                }
            }
            fragment.bookshelfLoginSubTitle?.text = info.text
            fragment.bookshelfSignIn?.text = info.statusText
            fragment.bookshelfSignIn?.setBackgroundResource(R.drawable.shape_round_solid_r8_primary_surface_emphasis)
            fragment.bookshelfSignIn?.setTextColor(YWResUtil.getColor(fragment.bookshelfSignIn!!.context, R.color.content_on_emphasis))
        }
    }

    /**
     * A successful list request chains into the last-chapter request, which keeps the refresh
     * spinner running; a failure stops it here.
     */
    private fun onRefreshStateChanged(
        fragment: XXBookshelfFragment,
        it: Boolean?
    ) {
            if (it == true) {
                fragment.bookshelfViewModel.requestLastChapter()
            } else {
                fragment.isRefreshing = false
                fragment.bookshelfPullDown?.isRefreshing = false
            }
    }

    /**
     * On success the adapter is refilled from BookShelfNodeHandler and sorted, allList copied from
     * it, the filter reapplied, and suggestions rebuilt against the bookmark count; the spinner
     * stops either way.
     */
    private fun onBookshelfRefreshed(
        fragment: XXBookshelfFragment,
        it: Boolean?
    ) {
            if (it == true) {
                val bookShelfNodeList: MutableList<BookShelfNode> =
                    BookShelfNodeHandler.getInstance().nodeList
                Logger.d(
                    "XXBookShelfFragment",
                    "requestLastChapter bookShelfNodeList size = ${bookShelfNodeList.size}",
                    true
                )
                fragment.xxBookshelfListAdapter?.nodes?.clear()
                fragment.xxBookshelfListAdapter?.nodes?.addAll(bookShelfNodeList)
                fragment.xxBookshelfListAdapter?.sortBy = (
                    fragment.curSortMode
                )
                fragment.xxBookshelfListAdapter?.sortNodes()
                fragment.clearAndAddBookMarkList()
                fragment.checkFilterStatusAfterAction()
                fragment.notifyBookshelfListChanged()
                val internalBooks: List<InternalBook>? = fragment.bookshelfViewModel.getInternalBooks().value
                fragment.refreshInternalBook(
                    internalBooks, BookmarkHandle.getInstance().getBookmarkList().size
                )
            }
            fragment.isRefreshing = false
            fragment.bookshelfPullDown?.isRefreshing = false
    }

    private fun onInternalBookListChanged(
        fragment: XXBookshelfFragment,
        list: MutableList<InternalBook>?
    ) {
            // 内部书籍数据变化时刷新内部列表
            fragment.refreshInternalBook(
                list, BookmarkHandle.getInstance().getBookmarkList().size
            )

    }

    /**
     * The id is only set on the reader params when its text is all digits; title, author and
     * clearTop are always passed.
     */
    private fun openBook(book: InternalBook) {
        val bookId = book.bookid
        val bookIdValue = bookId
        val bookReadParams = StartParams()
        if (TextUtils.isDigitsOnly(bookIdValue.toString())) {
            bookReadParams.bookId = bookIdValue
        }
        bookReadParams.bookAuthor = book.author
        bookReadParams.bookName = book.title
        bookReadParams.clearTop = true
        val server = YWRouter.getProvider(IReaderApi::class.java)
        server?.startReader(context, bookReadParams)
    }

    /**
     * Hands the ad info and the activity to the ad view and binds its statistics.
     */
    private fun refreshAdPosition(d: XXBookShelfAdInfo) {
        xxAdPosition?.setData(d, activity)
        StatisticsBinder.bindStatistical(
            xxAdPosition,
            AppStaticButtonStat("ad")
        )
    }

    /**
     * Shows suggestions only for small shelves. With more than 5 books, or in younger mode, the
     * list is emptied; otherwise 9 visible books show 6 and keep 3 in reserve, while 5 visible
     * books show none and keep all 5.
     */
    private fun refreshInternalBook(list: List<InternalBook>?, bookItemCount: Int) {
        list ?: return
        Logger.d(
            "XXBookShelfFragment",
            "refreshInternalBook bookshelfSize = $bookItemCount, isYoungerMode = ${isYoungerMode()}",
            true
        )
        if (bookItemCount > 5 || isYoungerMode()) {
            // 清空内部列表数据
            xxInternalBookListAdapter?.hidden = false
            xxInternalBookListAdapter?.books?.clear()
        } else {
            // 克隆最新数据
            internalBookList.clear()
            topSixBookList.clear()
            val visibleBooks = buildVisibleInternalBooks(list)
            internalBookList.addAll(visibleBooks)
            // Fewer than six visible books leaves topSixBookList empty, so nothing is shown.
            if (internalBookList.isNotEmpty() && internalBookList.size >= 6) {
                topSixBookList.addAll(internalBookList.subList(0, 6))
            }
            // 移除前6本数据
            internalBookList.removeAll(topSixBookList)

            // 前6本放入内部列表
            xxInternalBookListAdapter?.books?.clear()
            xxInternalBookListAdapter?.books?.addAll(topSixBookList)

        }
        // The internal adapter is redrawn under the same idle-list rule as
        // notifyBookshelfListChanged.
        if (bookshelfList?.isComputingLayout == false && bookshelfList?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            xxInternalBookListAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * A null server time hides the banner and filter bar and clears isLimit; a value shows the
     * banner, stores the remaining time and starts the one-minute ticks.
     */
    private fun refreshNewUserTime(serverTime: Long?) {
        if (serverTime == null) {
            // 非限免
            Logger.i("XXBookShelfFragment", "refreshNewUserTime 限免到期", true)
            mXXBookTimeItemViewll?.visibility = View.GONE
            bookshelfFilterll?.visibility = View.GONE
            isLimit = false
            return
        }
        isLimit = true
        // 限免
        mXXBookTimeItemViewll?.visibility = View.VISIBLE
        mXXBookTimeItemView?.setFreeMsg("全场限免")
        limitTime = serverTime
        Logger.i("XXBookShelfFragment", "refreshNewUserTime 限免还剩$limitTime", true)
        mXXBookTimeItemView?.setData(serverTime, 0)
        refreshTime()
        StatisticsBinder.bindStatistical(
            mXXBookTimeItemViewll,
            AppStaticButtonStat("all_limited_free")
        )
    }

    /**
     * Removing the pending message first keeps a single tick queued however often this is called.
     */
    private fun refreshTime() {
        mHandler.removeMessages(1001)
        mHandler.sendEmptyMessageDelayed(1001, 60 * 1000)
    }

    /**
     * Needs an attached activity. The younger-mode receiver registers only while its flag says it
     * is not registered; the login receivers register on every call.
     */
    private fun registerReceiver() {
        activity?.let {
            if (notRegisterYoungerModeChangeReceiver) {
                val youngerModeChangeFilus = IntentFilter("broadcast_younger_mode_change")
                ReceiverMonitor.registerReceiver(
                    it,
                    youngerModeChangeReceiver,
                    youngerModeChangeFilus
                )
                notRegisterYoungerModeChangeReceiver = false
            }
            val loginOutFilus = IntentFilter("com.xx.reader.login.out")
            ReceiverMonitor.registerReceiver(it, loginOutReceiver, loginOutFilus)

            val loginOkFilus = IntentFilter("com.xx.reader.loginok")
            ReceiverMonitor.registerReceiver(it, loginOkReceiver, loginOkFilus)
        }
    }

    /**
     * Shows the refresh spinner and loads bestseller data, passing whether today is a new day; the
     * observer is tied to the activity's lifecycle.
     */
    fun requestBesterBook() {
        bookshelfPullDown?.isRefreshing = true
        bookshelfViewModel.requestBesterBooks(Utility.isNewDay()).observe(
            requireActivity()
        ) { it ->
            onBesterBookLoaded(it)
        }
    }

    /**
     * Binds the banner click to the data's link, draws up to three covers from cbidList, records
     * today's day of year when covers exist, and fills the text from the first book.
     */
    private fun onBesterBookLoaded(recommendBean: XXBesterListData?) {
        bookshelfLeft?.setOnClickListener {
            recommendBean?.run {
                URLCenter.excuteURL(this@XXBookshelfFragment.activity, url)
            }
            EventTrackAgent.onClick(it)
        }
        recommendBean?.cbidList?.run {
            if (this!!.isNotEmpty()) {
                Config.UserConfig.setOpenBestsellDate(Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
                StatisticsBinder.bindStatistical(
                    bookshelfLeft,
                    AppStaticButtonStat("booklist_banner", buildX5JsonForBanner(this[0]))
                )
                setBookCover(bookshelfBookCover0, this[0])
                if (size > 1) {
                    setBookCover(bookshelfBookCover1, this[1])
                }
                if (size > 2) {
                    setBookCover(bookshelfBookCover2, this[2])
                }
            }
        }
        recommendBean?.bookList?.run {
            if (this!!.size > 0) {
                bookshelfRecommendName?.text = recommendBean.bookList?.get(0)?.title
                bookshelfRecommendDesc?.text = recommendBean.bookList?.get(0)?.desc
                bookshelfRecommendReason?.text = recommendBean.bookList?.get(0)?.reason
            }
        }

        bookshelfTip?.text = "畅销爆款"
        bookshelfPullDown?.setRefreshing(false)
    }

    internal fun requestBookshelfList() {
        Logger.d("XXBookShelfFragment", "requestBookshelfList", true)
        // Logged in, the request goes through the view model and the result arrives in
        // onRefreshStateChanged; logged out, the list is read straight from BookShelfNodeHandler.
        if (LoginManager.isLogin()) {
            isRefreshing = true
            bookshelfPullDown?.setRefreshing(true)
            bookshelfViewModel.requestBookshelfList()
        } else {
            val bookShelfNodeList: List<BookShelfNode> = BookShelfNodeHandler.getInstance().nodeList
            Logger.d("XXBookShelfFragment", "doMergeDBWithNetCloudList bookShelfNodeList size = " + bookShelfNodeList.size, true)
            // The logged-out list is mirrored into bkdBookList so a later login can merge it.
            bkdBookList.clear()
            bkdBookList.addAll(bookShelfNodeList)
            val adapter = xxBookshelfListAdapter
            adapter?.let {
                adapter.sortBy = curSortMode
                adapter.nodes?.clear()
                adapter.nodes?.addAll(bookShelfNodeList)
                adapter.sortNodes()
            }
            notifyBookshelfListChanged()
            // allList is copied from the freshly loaded adapter, then the filter is reapplied.
            clearAndAddBookMarkList()
            checkFilterStatusAfterAction()
        }
    }

    private fun requestInternlBook() {
        bookshelfViewModel.requestInternalBooks()
    }

    /**
     * Does nothing while the filter row is closed. When open it restores the full list if
     * narrowed, resets to ALL, empties allList and every bucket, detaches the chip adapter and
     * rotates the arrow back.
     */
    private fun resetFilterStatus() {
        if (filterExpandStatus) {
            filterExpandStatus = false
            filterAnimating = false
            if (currentFilterType.enumFilterType != EnumFilterType.ALL) {
                xxBookshelfListAdapter?.nodes?.clear()
                xxBookshelfListAdapter?.nodes?.addAll(allList)
                notifyBookshelfListChanged()
            }
            currentFilterType = FilterType.createDefault()
            filterTypeList.clear()
            allList.clear()
            updateList.clear()
            finishedList.clear()
            continueList.clear()
            notReadList.clear()
            limitFreeList.clear()
            changeLlFilterTypeUi(currentFilterType)
            rvFilterType?.adapter = null
            rvFilterType?.visibility = View.GONE
            executeFilterAnimator(false)
        }
    }

    /**
     * Edit mode uses a plain surface; otherwise the header drawable follows the night setting and
     * the three title icons are set again, which onPostThemeChanged relies on after a theme
     * switch.
     */
    private fun setBackground() {
        if (isInEditMode) {
            bookshelfRootView?.background =
                YWResUtil.getDrawable2(context, R.drawable.bg_rect_neutral_surface)
        } else {
            if (NightModeUtil.isDarkMode()) {
                bookshelfRootView?.background =
                    YWResUtil.getDrawable2(context, R.drawable.bs_bookshelf_header_dark)
            } else {
                bookshelfRootView?.background =
                    YWResUtil.getDrawable2(context, R.drawable.bs_bookshelf_header_light)
            }
            bookshelfSearchIv?.background =
                YWResUtil.getDrawable2(context, R.drawable.ic_bookshelf_search)
            bookshelfHistoryIv?.background =
                YWResUtil.getDrawable2(context, R.drawable.ic_bookshelf_icon_profile_history)
            bookshelfMenuIv?.background =
                YWResUtil.getDrawable2(context, R.drawable.ic_bookshelf_more_action)
        }
    }

    /**
     * Loads the cover URL for a numeric book id with Glide, rounding the corners by 4 dp; a null
     * or empty id or a missing view loads nothing.
     */
    private fun setBookCover(iv: ImageView?, bookId: String?) {
        bookId?.let {
            if (!bookId.isNullOrEmpty() && null != iv) {
                val ctx: Context = requireContext()
                Glide.with(ctx)
                    .load(UniteCover.getCoverUrl(bookId.toLong()))
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(YWCommonUtil.dpToPx(4F))))
                    .into(iv)
            }
        }
    }

    /**
     * Sets only the flag; updateEditHeaderAndFooter must run afterwards for the label to change.
     */
    private fun setSelectAll(value: Boolean) {
        isSelectedAll = value
    }

    /**
     * Status 2 (points to collect): opens the page of the sign-in's link, where the points are taken.
     */
    private fun onSignInPointsClick(fragment: XXBookshelfFragment, signData: SignInInfo?, view: View) {
        if (!TextUtils.isEmpty(signData?.qurl)) {
            URLCenter.excuteURL(fragment.requireActivity(), signData?.qurl)
        }
        EventTrackAgent.onClick(view)
    }

    /**
     * Fills the logged-in header: read time, subtitle and button text, then styles the button and
     * its click for status 1 signed, 0 sign now, or 2 collect points.
     */
    private fun setSignData(signData: SignInInfo?) {
        bookshelfLoginTitle?.visibility = View.GONE
        signTodayReadTimeLl?.visibility = View.VISIBLE
        signTodayReadTimeLl?.setOnClickListener {
            URLCenter.excuteURL(requireActivity(), signData?.qurl)
            EventTrackAgent.onClick(it)
        }
        StatisticsBinder.bindStatistical(
            signTodayReadTimeLl, AppStaticButtonStat("welfare_center")
        )
        // Missing read time shows "0".
        signTodayReadTime?.text = signData?.readTime?.run { signData?.readTime.toString() } ?: "0"
        bookshelfLoginSubTitle?.text = signData?.text
        bookshelfSignIn?.text = signData?.statusText
        signData?.run {
            if (status == 1) {// 已签到
                bookshelfSignIn?.run {
                    setBackgroundResource(R.drawable.shape_round_solid_r8_primary_surface)
                    setTextColor(YWResUtil.getColor(context, R.color.primary_content))
                    setOnClickListener {
                        URLCenter.excuteURL(requireActivity(), qurl)
                        XXBookShelfConfig.setShowSignInTip(false)
                        showGuide()
                        EventTrackAgent.onClick(it)
                    }
                }
                bookshelfScore?.visibility = View.GONE
            } else if (status == 0) {// 去签到
                bookshelfSignIn?.run {
                    setBackgroundResource(R.drawable.shape_round_solid_r8_primary_surface_emphasis)
                    setTextColor(YWResUtil.getColor(context, R.color.content_on_emphasis))
                    setOnClickListener {
                        XXBookShelfConfig.setShowSignInTip(false)
                        bookshelfViewModel.doSign(requireActivity(), null)
                        // Old observers on the sign result are removed before adding a new one, so
                        // repeated taps do not stack observers that each show a dialog.
                        val signResult = bookshelfViewModel.getSignResult()
                        signResult.removeObservers(viewLifecycleOwner)
                        signResult.observe(viewLifecycleOwner
                        ) { data ->
                            checkYoungerModeAndAction(SetSignDataReload(this@XXBookshelfFragment))
                            if (data == null) {
                                return@observe
                            }
                            // A level, level text and experience text together show the upgrade
                            // dialog; otherwise the plain sign-in success dialog is shown.
                            val showLevel = data.level != null && data.levelText != null && data.experienceText != null
                            if (showLevel) {
                                XXUpgradeSuccessDialog(requireActivity()).apply {
                                    setLevelNumber(data.level)
                                    setLevelText(data.levelText)
                                    setExperienceText(data.experienceText)
                                    setMoreAction(data.qurl)
                                }.show()
                            } else {
                                XXSignInSuccessDialog(requireActivity()).apply {
                                    setMainTitle(data.title)
                                    setExtendTitle(data.extendTitle)
                                    setSubTitle(data.subTitle)
                                    setMoreAction(data.qurl)
                                }.show()
                            }
                        }
                        showGuide()
                        EventTrackAgent.onClick(it)
                    }
                }
                bookshelfScore?.visibility = View.GONE
            } else if (status == 2) {// 领分
                bookshelfSignIn?.run {
                    setBackgroundResource(R.drawable.shape_round_solid_r8_primary_surface_emphasis)
                    setTextColor(YWResUtil.getColor(context, R.color.content_on_emphasis))
                    setOnClickListener {
                        onSignInPointsClick(this@XXBookshelfFragment, signData, it)
                    }
                }
                // Only status 2 shows the points row, with earnPoints as its text.
                bookshelfScore?.visibility = View.VISIBLE
                bookshelfScoreTip?.text = earnPoints
            }
        }
    }

    /**
     * Any sort other than latest update is labelled as recently read.
     */
    private fun setSortTypeText(sortBy: SortBy) {
        when(sortBy){
            SortBy.LATEST_READ ->{
                tvSortType?.text = YWResUtil.getString2(context, com.xx.reader.bookshelf.impl.R.string.bs_recently_read)
            }
            SortBy.LATEST_UPDATE ->{
                tvSortType?.text = YWResUtil.getString2(context, com.xx.reader.bookshelf.impl.R.string.bs_recently_update)
            }
            else ->{
                tvSortType?.text = YWResUtil.getString2(context, com.xx.reader.bookshelf.impl.R.string.bs_recently_read)
            }
        }

    }

    /**
     * Opens the action dialog for a category; it needs a FragmentActivity and a category node, and
     * rename, move, pin and delete each route to the shelf's own handling.
     */
    private fun showCategoryMoreActionDialog(activity: Activity, node: BookShelfNode) {
        if (activity !is FragmentActivity) {
            Logger.e(
                "XXBookShelfFragment",
                "[showCategoryMoreActionDialog] failed." +
                        "activity cannot cast FragmentActivity", true
            )
            return
        }
        if (node !is BookShelfBookCategory) {
            Logger.e(
                "XXBookShelfFragment",
                "[showCategoryMoreActionDialog] failed." +
                        "bookShelfNode cannot cast BookShelfBookCategory", true
            )
            return
        }
        val dialog = BSCategoryMoreActionDialog.newInstance()
        dialog.setOnBookCategoryOperateListener(object :
            BSCategoryMoreActionDialog.OnCategoryOperateListener {
            override fun onRenamed(
                category: BookShelfBookCategory?,
                newCategoryName: String?
            ) {
                // The shelf is resorted and redrawn before the rename request is sent; the result
                // is announced by the LiveDataBus rename event.
                xxBookshelfListAdapter?.sortNodes()
                notifyBookshelfListChanged()
                bookshelfViewModel.renameCategory(category, newCategoryName)

            }

            override fun onMoveToGroup(category: BookShelfBookCategory?) {
                if (category != null) {
                    batchMoveToCategory(listOf<BookShelfNode>(category), 0)
                }
                dialog.dismiss()
            }

            override fun onToggleTop(category: BookShelfBookCategory?) {
                if (category != null) {
                    // The pin state is flipped for the single category.
                    val newBookTop = !category.isFixedAtTop()
                    bookshelfViewModel.setBookTopStatus(context, newBookTop, listOf(category), true)
                    dialog.dismiss()
                }
            }

            override fun onDelete(category: BookShelfBookCategory?) {
                deleteBookAndCategory(category)
                dialog.dismiss()
            }
        })
        dialog.fillData(node)
        dialog.show(activity.supportFragmentManager, "BSCategoryMoreActionDialog")
    }

    private fun showFilterTypePop() {
        // When the row is open, a tap closes it whatever else is happening; opening is blocked
        // while the arrow animates or before the adapter exists.
        if (filterExpandStatus) {
            filterExpandStatus = false
            rvFilterType?.visibility = View.GONE
            executeFilterAnimator(false)
            return
        }
        if (filterAnimating){
            return
        }
        if (xxBookshelfListAdapter==null){
            return
        }
        // allList is filled from the adapter only when empty; an empty shelf shows a toast and
        // leaves the row closed.
        if(allList.isEmpty()){
           xxBookshelfListAdapter?.nodes?.let {
            allList.addAll(it)
           }
        }
        if (allList.isEmpty()){
            ReaderToast.makeTextWithMessage( context, "请先添加书籍哦", 0).show()
            return
        }
        updateList.clear()
        finishedList.clear()
        continueList.clear()
        notReadList.clear()
        limitFreeList.clear()
        allList.forEach {
            filterBookToList(it, updateList, finishedList, continueList, notReadList, limitFreeList)
        }
        Logger.i("XXBookShelfFragment", "updateList = ${updateList.size}")
        Logger.i("XXBookShelfFragment", "finishedList = ${finishedList.size}")
        Logger.i("XXBookShelfFragment", "continueList = ${continueList.size}")
        Logger.i("XXBookShelfFragment", "unreadList = ${notReadList.size}")
        Logger.i("XXBookShelfFragment", "limitTimeFreeList = ${limitFreeList.size}")
        rvFilterType?.visibility = View.VISIBLE
        filterTypeList.clear()
        addFilterType(filterTypeList, allList, EnumFilterType.ALL)
        addFilterType(filterTypeList, updateList, EnumFilterType.UPDATE)
        addFilterType(filterTypeList,limitFreeList, EnumFilterType.LIMIT_FREE)
        addFilterType(filterTypeList,notReadList, EnumFilterType.NOT_READ)
        addFilterType(filterTypeList,finishedList, EnumFilterType.FINISHED)
        addFilterType(filterTypeList,continueList, EnumFilterType.CONTINUE)
        if(filterTypeList.isNotEmpty()){
            rvFilterType?.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
            // A new chip adapter is created on each opening.
            filterTypeAdapter = FilterTypeAdapter(context,filterTypeList)
            filterTypeAdapter?.onClickAction = {
                    if (it.enumFilterType != currentFilterType.enumFilterType ){
                        // A tap on an unselected chip makes it current, updates the chip and
                        // label, and shows its bucket in the adapter sorted by the current mode.
                        currentFilterType = it
                        filterTypeList.forEach {
                            it.selected =it.enumFilterType==currentFilterType.enumFilterType
                        }
                        changeLlFilterTypeUi(it)
                        val list = when(it.enumFilterType) {
                            EnumFilterType.ALL -> {
                                allList
                            }
                            EnumFilterType.UPDATE -> {
                                updateList
                            }
                            EnumFilterType.FINISHED -> {
                                finishedList
                            }
                            EnumFilterType.CONTINUE -> {
                                continueList
                            }
                            EnumFilterType.NOT_READ -> {
                                notReadList
                            }
                            EnumFilterType.LIMIT_FREE -> {
                                limitFreeList
                            }
                        }


                        filterTypeAdapter?.notifyDataSetChanged()
                        xxBookshelfListAdapter?.nodes?.clear()
                        xxBookshelfListAdapter?.nodes?.addAll(list)
                        xxBookshelfListAdapter?.sortNodes()
                        notifyBookshelfListChanged()
                    }
            }
            rvFilterType?.adapter = filterTypeAdapter
        }
        // The row is marked open even when no chips were built, then the arrow rotates.
        filterExpandStatus = true
        executeFilterAnimator(true)
    }

    /**
     * While the guide is wanted, it pulses between 100% and 90% scale each second without end, and
     * a tap hides it for good and opens welfareUrl when set.
     */
    private fun showGuide(){
        if (XXBookShelfConfig.needShowGuide()){
            xxGuideView?.visibility = View.VISIBLE
            xxGuideView?.setOnClickListener {
                XXBookShelfConfig.setNeedShowGuide(false)
                 xxGuideView?.visibility = View.GONE
                if (!TextUtils.isEmpty(welfareUrl)){
                    URLCenter.excuteURL(requireActivity(), welfareUrl)
                }
                EventTrackAgent.onClick(it)
            }
            val xGuideViewPropertyValuesHolder = ObjectAnimator.ofFloat(xxGuideView, "scaleX", 1.0f, 0.9f, 1.0f)
            val yGuideViewPropertyValuesHolder = ObjectAnimator.ofFloat(xxGuideView, "scaleY", 1.0f, 0.9f, 1.0f)
            xGuideViewPropertyValuesHolder.repeatCount = ObjectAnimator.INFINITE
            yGuideViewPropertyValuesHolder.repeatCount = ObjectAnimator.INFINITE
            val animatorSet = AnimatorSet()
            animatorSet.duration = 1000
            animatorSet.play(xGuideViewPropertyValuesHolder).with(yGuideViewPropertyValuesHolder)
            xxGuideView?.visibility = View.VISIBLE
            animatorSet.start()
        }else{
            xxGuideView?.visibility = View.GONE
        }
    }

    /**
     * Shows the menu for switching display mode or entering edit mode; edit mode needs a login and
     * a non-empty shelf, and logged-out users are sent to login.
     */
    private fun showMoreMenu() {
        val ctx = requireContext()
        val menu = XxBookshelfMoreActionMenu(ctx)
        menu.setDisplayMode(curDisplayMode)
        menu.setMenuClickListener(object : XxBookshelfMoreActionMenu.XxBookshelfMenuClickListener {
            override fun onDisplayModeSwitch(displayMode: DisplayMode) {
                changeDisplayMode(displayMode)
            }

            override fun onEditClick(v: View) {
                if (LoginManager.isLogin()) {
                    if (xxBookshelfListAdapter?.nodes?.isNullOrEmpty() == false) {
                        goToEditMode()
                    }
                } else {
                    (activity as ReaderBaseActivity).startLogin()
                }
            }
        })
        menu.showAsDropDownAt(bookshelfMenu)
    }

    /**
     *  排序
     * */
    private fun showSelectSortTypePop() {
        // Shows the sort menu 20 dp to the left of the sort button and dims the window to 0.7,
        // restored to 1.0 when the menu closes; choosing the current mode changes nothing.
        val context = context
        if (context != null) {
            val sortActionMenu = SortActionMenu(context,curSortMode)
            sortActionMenu.clickListener = object : SortActionMenu.ClickListener {

                override fun onSortSelected(sortBy: SortBy) {
                    if (sortBy==curSortMode){
                        return
                    }
                    setSortTypeText(sortBy)
                    changeSortMode(sortBy, true)
                }

                override fun onDismiss() {
                    setBackgroundAlpha(1.0f)
                }
            }
            sortActionMenu.showAsDropDown(llSortType,-YWResUtil.dipToPx(20))
        }
        setBackgroundAlpha(0.7f)
    }

    private fun showSingleBookMoreActionDialog(
        activity: Activity,
        node: BookShelfNode,
        isCommonItemClick: Boolean,
        itemPosition: Int,
        category: BookShelfBookCategory?
    ){
        // Needs a FragmentActivity and a Mark node. category is the book's category when opened
        // from a category or a filtered list, and is passed on to moves and deletes.
        if (activity !is FragmentActivity || node !is Mark) {
            Logger.e(
                "XXBookShelfFragment",
                "[showSingleBookMoreActionDialog] failed.", true
            )
            return
        }
        val dialog: SingleBookMoreDialogFragment =
            SingleBookMoreDialogFragment.newInstance(node, isCommonItemClick, itemPosition)
        dialog.enumFilterType = currentFilterType.enumFilterType
        dialog.onClickListener = (object : SingleBookMoreDialogFragment.OnClickListener {

            override fun onCategoryRequested(
                curBook: Mark,
                pos: Int
            ) {
                moveMarkToCategory(curBook, pos, category)
                dialog.dismiss()
            }

            // The pin result is reported through the LiveDataBus event observed in
            // observeLiveDataBusEvents.
            override fun onTopToggled(
                context: Context?,
                newBookTop: Boolean,
                booksForUpdateTop: List<BookShelfNode>?
            ) {
                bookshelfViewModel.setBookTopStatus(
                    context,
                    newBookTop,
                    booksForUpdateTop,
                    true
                )
                dialog.dismiss()
            }

            override fun onBookDeleted(book: Mark) {
                singleDeleteBook(book, category)
            }
        })
        dialog.setGravity(Gravity.BOTTOM)
        dialog.show(activity.supportFragmentManager, "SingleBookMoreDialogFragment")
        }

    /**
     * Opens the category detail dialog only for category nodes; its clicks open book actions, the
     * reader, a delete confirmation or a batch move with this category as the source.
     */
    private fun showSingleCategoryDialog(activity: Activity, node: BookShelfNode, position: Int) {
        if(activity !is FragmentActivity) return
        when (node) {
            is BookShelfBookCategory -> {
                val categoryDialog =
                    BSSingleCategoryDialogFragment.newInstance(curDisplayMode == DisplayMode.LIST)
                categoryDialog.setBookCategory(node)

                categoryDialog.onActionListener = (object :
                    BSSingleCategoryDialogFragment.OnActionListener {
                    override fun onNodeClick(node1: BookShelfNode?) {
                        showSingleBookMoreActionDialog(activity, node1 ?: return, false, position, node)
                    }

                    override fun onMarkClick(mark: Mark?) {
                        if (context != null && mark != null) {
                            isFromReader = true
                        }
                        getBookshelfViewModel().openBook(context, mark)
                    }

                    override fun onDeleteSelected(
                        category: BookShelfBookCategory?,
                        list: List<BookShelfNode>?,
                        selectedMarks: List<Mark>?
                    ) {
                        val totalBookCount = list?.size
                        val selectedBookCount = selectedMarks?.size
                        // When the counts match, the dialog asks to delete the whole category and
                        // its books; otherwise it asks to delete the selection.
                        val title = if (totalBookCount == selectedBookCount) {
                            "删除该分组与其中${totalBookCount}本书？"
                        } else {
                            "删除所选${totalBookCount}本书？"
                        }

                        val content = if (totalBookCount == selectedBookCount) {
                            "删除后同账号与其他设备将同步移除"
                        } else {
                            "删除后同账号与其他设备将同步移除，若删除分组内全部书籍，分组将一并删除。"
                        }

                        if (this@XXBookshelfFragment.activity == null) return
                        val cancelDialog = DeleteBookDialog.newInstance(title, content)
                        cancelDialog.deleteCallback =
                            BatchDeleteCategoryAction(this@XXBookshelfFragment, category, list as MutableList<BookShelfNode>?, selectedMarks as MutableList<Mark>?)
                        val fragmentManager = this@XXBookshelfFragment.requireActivity().supportFragmentManager
                        cancelDialog.show(fragmentManager, "DeleteBookDialog")
                    }

                    override fun onGroupSelected(selectedMarks: List<BookShelfNode>?) {
                        batchMoveToCategory(selectedMarks, 1, node)
                    }
                })
                categoryDialog.show(
                    activity.supportFragmentManager,
                    "BSSingleCategoryDialogFragment"
                )
            }
        }
    }

    /**
     * Removes one book from the adapter and allList and from its category, dropping the category
     * when it empties, then redraws, refilters and rebuilds suggestions using the node count of
     * allList.
     */
    private fun singleDeleteBook(mark: Mark, bookShelfBookCategory: BookShelfBookCategory?) {
        val selectedList = mutableListOf<Mark>() // 用来存被选中的书
        selectedList.add(mark)
        xxBookshelfListAdapter?.nodes?.remove(mark)
        allList.remove(mark)
        if (bookShelfBookCategory != null) {
            bookShelfBookCategory.markList.remove(mark)
            if (bookShelfBookCategory.markList.isEmpty()) {
                allList.remove(bookShelfBookCategory);
                xxBookshelfListAdapter?.removeNode(bookShelfBookCategory)
            }
            // 找到对应 Fragment 并刷新
            findCategoryBookListFragment()?.refreshCategoryBookList()
        }
        notifyBookshelfListChanged()
        checkFilterStatusAfterAction()
        refreshInternalBook(
            getBookshelfViewModel().getInternalBooks().value,
            allList.size
        )

    }

    /**
     * 注销广播接收器
     */
    private fun unRegisterReceiver() {
        // Needs an attached activity; an unregister failure is caught and logged, which skips
        // resetting the flag.
        val activity = activity ?: return
        try {
            ReceiverMonitor.unregisterReceiver(activity, youngerModeChangeReceiver)
            ReceiverMonitor.unregisterReceiver(activity, loginOutReceiver)
            ReceiverMonitor.unregisterReceiver(activity, loginOkReceiver)
            notRegisterYoungerModeChangeReceiver = true
        } catch (e: Exception) {
            Logger.i("XXBookShelfFragment", "取消注册广播")
        }
    }

    /**
     * Sets the select-all label and icon, enables the action colours only when books are selected,
     * and binds the delete button to a confirmation titled with the count.
     */
    private fun updateEditHeaderAndFooter() {
        val selectedAll = isSelectedAll
        if (selectedAll) {
            editSelectedAllTv?.text = "取消全选"
            editSelectedAllIv?.background = YWResUtil.getDrawable2(context,R.drawable.bs_edit_bookshelf_selected)
        } else {
            editSelectedAllTv?.text = "全选"
            editSelectedAllIv?.background =YWResUtil.getDrawable2(context,R.drawable.bs_edit_bookshelf_unselected)
        }
        val selectedCount = xxBookshelfListAdapter?.selectedCount!!
        if (selectedCount > 0) {
            bookshelfEditTop?.setTextColor(YWResUtil.getColor(context,R.color.neutral_content))
            bookshelfEditGroup?.setTextColor(YWResUtil.getColor(context,R.color.neutral_content))
            bookshelfEditDelete?.setTextColor(YWResUtil.getColor(context,R.color.negative_content))
            bookshelfEditDelete?.text = "删除(${xxBookshelfListAdapter?.selectedCount})"
            // The title is fixed when this runs, so it shows the count at the time of the last
            // header update.
            val title = if (xxBookshelfListAdapter?.selectedCount == 1) "删除本书？" else "删除所选${xxBookshelfListAdapter?.selectedCount}本书？"
            bookshelfEditDelete?.setOnClickListener { view ->
                if (networkNotConnected()) {
                    EventTrackAgent.onClick(view)
                    return@setOnClickListener
                }
                // No selected nodes means the delete tap only records the click.
                if ((xxBookshelfListAdapter?.bookCount ?: 0) <= 0) {
                    EventTrackAgent.onClick(view)
                    return@setOnClickListener
                }
                val cancelDialog: DeleteBookDialog =
                    DeleteBookDialog.newInstance(title, "删除后同账号与其他设备将同步移除")
                cancelDialog.deleteCallback = BatchDeleteBookAction(this)
                val fragmentManager = requireActivity().supportFragmentManager
                cancelDialog.show(fragmentManager, "DeleteBookDialog")
                EventTrackAgent.onClick(view)
            }
        } else {
            bookshelfEditTop?.setTextColor(YWResUtil.getColor(context,R.color.disabled_content))
            bookshelfEditGroup?.setTextColor(YWResUtil.getColor(context,R.color.disabled_content))
            bookshelfEditDelete?.setTextColor(YWResUtil.getColor(context,R.color.disabled_content))
            bookshelfEditDelete?.text = "删除"
        }
        updateEditTopText()
    }

    /**
     * Only in edit mode: the pin button reads "pin" when any selected node is unpinned or nothing
     * is selected, and "unpin" when every selected node is pinned.
     */
    private fun updateEditTopText() {
        if (xxBookshelfListAdapter?.editMode != true)  return
        val extraNodes = xxBookshelfListAdapter?.extraNodes ?: mutableListOf()
        if (extraNodes.isNotEmpty()) {
            val hasNoTopItem = extraNodes.any { !it.isFixedAtTop }
            if (hasNoTopItem) {
                bookshelfEditTop?.text = YWResUtil.getString2(context,R.string.bs_top_book)
            } else {
                bookshelfEditTop?.text = YWResUtil.getString2(context,R.string.bs_cancel_top_book)
            }
        } else {
            // 默认置顶书籍
            bookshelfEditTop?.text = YWResUtil.getString2(context,R.string.bs_top_book)
        }
    }

    override fun createThemeChangeCallBack(): ISkinnableActivityProcessor.Callback {
        return object : ISkinnableActivityProcessor.Callback {
            override fun onPreThemeChanged() {

            }

            override fun onPostThemeChanged() {
                // Redraws theme-dependent backgrounds and tints the sort and filter icons with the
                // new neutral colour.
                setBackground()
                val neutralContentColor = YWResUtil.getColor(context,R.color.neutral_content)
                ivFilterType?.imageTintList = ColorStateList.valueOf(neutralContentColor)
                ivSortTypeIcon?.imageTintList = ColorStateList.valueOf(neutralContentColor)
            }
        }
    }

    /**
     * Skips while a logged-in refresh runs or the fragment is detached; optionally jumps to the
     * top, reloads the shelf and, outside younger mode, reloads sign-in, bestsellers and
     * suggestions.
     */
    fun doRefresh(smoothScroll: Boolean) {
        if (isRefreshing) {
            return
        }
        if (activity == null) return
        if (!isAdded) return
        if (smoothScroll) {
            // 滚动到顶部
            bookshelfList?.scrollToPosition(0)
        }
        requestBookshelfList()
        checkYoungerModeAndAction {
            getBookshelfViewModel().requestSignInfo()
            requestBesterBook()
            requestInternlBook()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.bs_frag_bookshelf_layout, container, false)
        initView(view)
        return view
    }

    /**
     * Receivers are unregistered with the view, so a recreated view registers them again in
     * onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        unRegisterReceiver()
    }

    /**
     * Back leaves edit mode, or else shows the exit dialog while the activity is not finishing;
     * both back and menu are reported as handled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (isInEditMode) {
                    exitEditMode()
                    return true
                } else {
                    getBackCancelDialog()?.takeIf {
                        activity != null && !requireActivity().isFinishing
                    }?.show()
                    return true
                }
            }

            KeyEvent.KEYCODE_MENU -> {
                return true
            }
        }
        return false
    }

    /**
     * Reloads the shelf once after returning from the reader and, outside younger mode, refreshes
     * sign-in info on each resume.
     */
    override fun onResume() {
        super.onResume()
        if(isFromReader) {
            isFromReader = false
            requestBookshelfList()
        }
        checkYoungerModeAndAction {
            getBookshelfViewModel().requestSignInfo()
        }
    }

    override fun onSameTabClick() {
        super.onSameTabClick()
    }

    /**
     * Each tick removes one minute from limitTime: 150000 becomes 90000, then 30000, then -30000,
     * which hides the banner and filter bar and clears isLimit.
     */
    override fun handleMessageImp(msg: Message): Boolean {
        when (msg.what) {
            LIMIT_TIME_MESSAGE -> {
                limitTime -= LIMIT_TIME_DELAY
                if (limitTime <= 0) {
                    getHandler().takeIf { it.hasMessages(LIMIT_TIME_MESSAGE) }?.removeMessages(LIMIT_TIME_MESSAGE)
                    mXXBookTimeItemViewll?.visibility = View.GONE
                    bookshelfFilterll?.visibility = View.GONE
                    isLimit = false
                } else {
                    Logger.i("XXBookShelfFragment", "本地计时，限免还剩$limitTime", true)
                    mXXBookTimeItemView?.setData(limitTime, 0)
                    //刷新时间
                    refreshTime()
                }
                return true
            }
        }
        return false
    }

    fun isSelectedAll() :Boolean{
        return isSelectedAll
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Once the saved day counter passes its threshold, the simple ad card is shown instead of
        // the complex one.
        if (Config.UserConfig.getAdStyleDay() > Config.UserConfig.getAdStyleDayThreshold()) {
            complexAd?.visibility = View.GONE
            simpleAd?.visibility = View.VISIBLE
            StatisticsBinder.bindStatistical(simpleAd, AppStaticButtonStat("banner_item"))
        } else {
            complexAd?.visibility = View.VISIBLE
            simpleAd?.visibility = View.GONE
            StatisticsBinder.bindStatistical(complexAd, AppStaticButtonStat("banner_card"))
        }

        // The counter grows at most once per calendar day, on the first view creation of a new
        // day.
        if (!YWTimeUtil.isSameDayMillis(Config.UserConfig.getAdStyleTime(),
                System.currentTimeMillis())) {
            Config.UserConfig.setAdStyleDay(Config.UserConfig.getAdStyleDay() + 1)
            Config.UserConfig.setAdStyleTime(System.currentTimeMillis())
        }

        // 上报新的书架属性，x5
        StatisticsBinder.bindPageStatistical(view, AppStaticPageStat("bookshelf", buildX5JsonForBookshelf(Utility.isNewDay(), XXBookShelfConfig.sortMode, Config.BookShelfDisplayModeConfig.getDisplayMode())))
        // These observers are bound to the view lifecycle, so they stay active only for this
        // view's lifetime.
        bookshelfViewModel.getSignInInfo().observe(viewLifecycleOwner) {
            onSignInInfoLoaded(this, it)
        }

        // These observers use the view lifecycle, so each view binds them anew and drops them when
        // destroyed.
        bookshelfViewModel.getBookshelfListResult().observe(viewLifecycleOwner) {
            onRefreshStateChanged(this, it)
        }
        bookshelfViewModel.getLastChapterResult().observe(viewLifecycleOwner) {
            onBookshelfRefreshed(this, it)
        }

        bookshelfViewModel.getInternalBooks().observe(viewLifecycleOwner){
            onInternalBookListChanged(this, it?.toMutableList())
        }

        // The saved sort mode is restored before the adapter is built so the first sort uses it.
        curSortMode = SortBy.typeOf(XXBookShelfConfig.sortMode)
        setSortTypeText(curSortMode)
        bookshelfViewModel.getAdInfo().observe(viewLifecycleOwner) {
            refreshAdPosition(it)
        }

        bookshelfViewModel.getCountDown().observe(viewLifecycleOwner) {
            refreshNewUserTime(it)
        }

        // 书架展示类型
        curDisplayMode = DisplayMode.fromValue(Config.BookShelfDisplayModeConfig.getDisplayMode())
        // The layout manager is installed before initContactBookAdapter, so the span lookup reads
        // contactAdapter once it is set.
        layoutManager = createLayoutManager(curDisplayMode)
        bookshelfList?.layoutManager = layoutManager


        initContactBookAdapter()
        observeLiveDataBusEvents()
        // Receivers are registered after the adapters exist, since their handlers reload the list.
        registerReceiver()
        bindUbtForSomeView()

        loadingFailedLayout?.visibility = View.GONE
        bookshelfList?.visibility = View.VISIBLE
        checkYoungerModeAndSetVisibility(bookshelfHeader)
        checkYoungerModeAndSetVisibility(xxAdPosition)
        // 请求额外的书架好书
        if (!isYoungerMode()) {
            // Bestsellers, the activity ad and the countdown are requested only outside younger
            // mode.
            requestBesterBook()
            bookshelfViewModel.requestActivityAd()
            bookshelfViewModel.requestLimitTime()
        }
        // 请求内置书
        checkYoungerModeAndAction {
            requestInternlBook()
        }

        // 请求书架列表
        requestBookshelfList()


    }

    /**
     * Changes the activity window's alpha, used to dim behind the sort menu; any failure is only
     * logged.
     */
    fun setBackgroundAlpha(alpha: Float) {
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
        // Sets only the flag; the edit labels follow on the next updateEditHeaderAndFooter.
        isSelectedAll = selectedAll
    }

    /**
     * showProgressDialog
     */
    override fun showProgress(@StringRes resId: Int) {
        // Shows a progress dialog owned by this fragment, with the given string resource as its
        // text.
        ProgressDialogHelper.show(this, resId)
    }
}
