package com.xx.reader.bookshelf.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.widget.SwipeRefreshLayout
import com.qq.reader.component.logger.Logger
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ReaderToast
import com.xx.reader.appconfig.Config
import com.xx.reader.appconfig.account.AccountSwitchHandler
import com.xx.reader.bookshelf.BookShelfComparators
import com.xx.reader.bookshelf.DisplayMode
import com.xx.reader.bookshelf.EnumFilterType
import com.xx.reader.bookshelf.SortBy
import com.xx.reader.bookshelf.adapter.FilterTypeAdapter
import com.xx.reader.bookshelf.adapter.XXBookshelfListAdapter
import com.xx.reader.bookshelf.adapter.XXInternalBookListAdapter
import com.xx.reader.bookshelf.db.BookShelfNodeHandler
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.xx.reader.bookshelf.db.BookshelfListManager
import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.xx.reader.bookshelf.model.BookShelfBookCategory
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.FilterType
import com.xx.reader.bookshelf.model.InternalBook
import com.xx.reader.bookshelf.model.Mark
import com.xx.reader.bookshelf.ui.XXBookShelfAdPositionView
import com.xx.reader.bookshelf.viewmodel.BookshelfViewModel
import com.xx.reader.widget.XXBookTimeItemTitlePartView
import java.util.Collections

class XXBookshelfFragment : ReaderBaseFragment() {

    companion object {
        private const val TAG = "XXBookShelfFragment"

        /**
         * One minute in milliseconds: 60 * 1000 = 60000.
         */
        private const val REFRESH_FREQUENCY = 60 * 1000L
        private const val MESSAGE_REFRESH_TIME = 1001
        const val UN_SIGN = 0
        const val SIGNED = 1
        const val SIGNED_REWARD = 2
        const val UN_LOGIN = 3
    }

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
    private var isLimit: Boolean = false
    private var xxInternalBookListAdapter: XXInternalBookListAdapter? = null
    private var xxBookshelfListAdapter: XXBookshelfListAdapter? = null

    private var contactAdapter: ConcatAdapter? = null

    private var welfareUrl: String? = null

    private var isRefreshing = false

    private var isInEditMode = false

    private var isSelectedAll = false

    private var curDisplayMode: DisplayMode = DisplayMode.GRID

    private var internalBookList = mutableListOf<InternalBook>()

    private var topSixBookList = mutableListOf<InternalBook>()

    private var bkdBookList = mutableListOf<BookShelfNode>()

    private var curSortMode = SortBy.LATEST_READ

    private var isFromReader = false

    private var currentFilterType: FilterType = FilterType.getDefault()
    private val filterTypeList = mutableListOf<FilterType>()
    private var filterTypeAdapter: FilterTypeAdapter? = null

    private var allList = mutableListOf<BookShelfNode>()

    //筛选列表
    private var updateList = mutableListOf<BookShelfNode>()
    private val finishedList = mutableListOf<BookShelfNode>()
    private val continueList = mutableListOf<BookShelfNode>()
    private val notReadList = mutableListOf<BookShelfNode>()
    private val limitFreeList = mutableListOf<BookShelfNode>()

    private var filterAnimating = false
    private var filterExpandStatus = false

    private var limitTime: Long = 0
    private var selectMarkTime: Long = 0
    /**
     * AppBarLayout 折叠高度
     */
    private var maxScrollHeight = 0

    private var appBarVerticalOffset = 0
    private var signTodayReadTimeLl: LinearLayout? = null
    private var signTodayReadTime: TextView? = null
    private var simpleAd: RelativeLayout? = null
    private var complexAd: RelativeLayout? = null

    private var onOffsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null


    private val bookshelfViewModel: BookshelfViewModel by lazy {
        // The view model is scoped to the activity, so it is shared with other fragments of that
        // activity and outlives this fragment's views.
        ViewModelProvider(requireActivity()).get(BookshelfViewModel::class.java)
    }

    private var xxAdPosition: XXBookShelfAdPositionView? = null

    private val youngerModeChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            checkYoungerModeAndSetVisibility(bookshelfHeader)
            checkYoungerModeAndSetVisibility(xxAdPosition)

            resetFilterStatus()
            checkYoungerModeAndAction {
            }
            // The list version and the bookmark and online tag caches are reset before the list is
            // requested again.
            BookshelfListManager.getInstance().setLatestVersion(0)
            BookmarkHandle.getInstance().clear()
            OnlineTagHandle.clear()

            requestBookshelfList()
        }
    }


    internal var notRegisterYoungerModeChangeReceiver = true
    private val loginOkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val isLoginSuccess = intent.getBooleanExtra("loginSuccess", false)
            Logger.i(TAG, "loginOkReceiver " + isLoginSuccess, true)
            // Caches and the list version are reset only on a successful login; the bookshelf is
            // requested again either way.
            if (isLoginSuccess) {
                OnlineTagHandle.clear()
                BookmarkHandle.getInstance().clear()

                BookshelfListManager.getInstance().setLatestVersion(0)
            }

            // Books in bkdBookList are merged after login and deleted on logout. An empty list
            // skips both.
            if (!bkdBookList.isEmpty()) {
                mergeBkdBookshelf()
            }

            bookshelfViewModel.requestLimitTime()

            checkYoungerModeAndAction {
            }

            requestBookshelfList()
        }
    }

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
            // After logout the internal books are redrawn from the view model's current value with
            // the second argument set to 0.
            refreshInternalBook(bookshelfViewModel.internalBooks.value as MutableList<InternalBook>?, 0)
        }
    }

    private fun addFilterType(
        filterTypeList: MutableList<FilterType>,
        targetList: MutableList<BookShelfNode>,
        targetEnumType: EnumFilterType
    ) {
        // An entry stays selected when its type matches the current filter. Types with an empty
        // list get no entry at all.
        val select: Boolean = targetEnumType == currentFilterType.enumFilterType
        if (!targetList.isEmpty()) {
            filterTypeList.add(
                FilterType(
                    enumFilterType = targetEnumType,
                    isSelect = select,
                    count = targetList.size
                )
            )
        }
    }

    /**
     * 当排序发生变化之后自动执行一次筛选操作
     */
    private fun autoFilterAfterSortTypeChanged() {
        // The filter lists are rebuilt only when the filter area is expanded and not animating, an
        // adapter exists and allList has books.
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

        // Sorting allList first gives every filter list, filled in allList order, the same order.
        // Other sort modes keep allList as it is.
        if (curSortMode == SortBy.LATEST_READ) {
            Collections.sort(allList, BookShelfComparators.byLastReadTime)
        } else if (curSortMode == SortBy.LATEST_UPDATE) {
            Collections.sort(allList, BookShelfComparators.byLastUpdateTime)
        }

        //清空原来的数据
        updateList.clear()
        // All five filter lists are emptied before refilling, so no book is carried over from an
        // earlier pass.
        finishedList.clear()
        continueList.clear()
        notReadList.clear()
        limitFreeList.clear()

        //重新收集数据
        allList.forEach {
            filterBookToList(it, updateList, finishedList, continueList, notReadList, limitFreeList)
        }

        Logger.i(TAG, "updateList = ${updateList.size}")
        Logger.i(TAG, "finishedList = ${finishedList.size}")
        Logger.i(TAG, "continueList = ${continueList.size}")
        Logger.i(TAG, "unreadList = ${notReadList.size}")
        Logger.i(TAG, "limitTimeFreeList = ${limitFreeList.size}")

        notifyBookshelfListChanged()

    }

    internal fun batchDeleteBook() {
        Logger.e(TAG, "batchDeleteBook", true)
        xxBookshelfListAdapter?.extraNodes?.let { extraNodes ->
            bookshelfViewModel.deleteBookshelfList(extraNodes).observe(requireActivity()) {
                // Anything but true, including null, counts as a failed delete.
                if (it == true) {
                    // Removal uses the adapter's extraNodes as they stand when the result arrives.
                    val deletedNodes = xxBookshelfListAdapter?.extraNodes!!
                    deletedNodes.forEach { node ->
                        if (node is BookShelfBookCategory) {
                            BookShelfNodeHandler.getInstance().deleteNode(node)
                        }
                    }
                    xxBookshelfListAdapter?.nodes?.removeAll(deletedNodes)
                    allList.removeAll(deletedNodes)
                    // The selection is cleared only after both removeAll calls have used it. The
                    // counts are reset to match the now empty selection before the header and
                    // footer are redrawn.
                    deletedNodes.clear()
                    xxBookshelfListAdapter?.selectedCount = 0
                    xxBookshelfListAdapter?.bookCount = 0
                    notifyBookshelfListChanged()
                    updateEditHeaderAndFooter()
                    ReaderToast.makeTextWithMessage(context, "删除成功", Toast.LENGTH_SHORT).show()
                    // Edit mode ends when the last book is deleted, since nothing remains to
                    // select.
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
    internal fun batchDeleteCategoryBook(category: BookShelfBookCategory?, deleteInternalBooks: MutableList<BookShelfNode>?, oldOnlineBooks: MutableList<Mark>?) {
        // Nothing is sent when either list is null or empty, so the size comparison below always
        // has books on both sides.
        if (deleteInternalBooks.isNullOrEmpty()) {
            return
        }

        if (oldOnlineBooks.isNullOrEmpty()) {
            return
        }

        var requestList = mutableListOf<BookShelfNode>() //发送服务端删除请求的 Node 列表

        // When every online book of the category is selected, a single request for the category
        // node replaces per-book requests; otherwise only the chosen books are sent. For example,
        // 3 of 3 selected sends the category, while 2 of 3 sends those two books.
        if (deleteInternalBooks.size == oldOnlineBooks.size) {
            category?.let {
                requestList.add(it)
            }
        } else {
            // From here requestList is the same list object as deleteInternalBooks, so the clear()
            // after a successful delete empties it too.
            requestList = deleteInternalBooks
        }
        Logger.e(TAG, "batchDeleteCategoryBook", true)
        bookshelfViewModel.deleteBookshelfList(requestList).observe(requireActivity()) {
            if (it == true) {
                activity?.runOnUiThread {
                    oldOnlineBooks?.removeAll(deleteInternalBooks)
                    deleteInternalBooks.clear()
                    // The category itself leaves the adapter and allList only once none of its
                    // online books remain.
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

}
