package com.xx.reader.bookshelf.fragment

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.widget.SwipeRefreshLayout
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor
import com.xx.reader.api.bean.SignInInfo
import com.xx.reader.bookshelf.SortBy
import com.xx.reader.bookshelf.adapter.XXBookshelfListAdapter
import com.xx.reader.bookshelf.adapter.XXInternalBookListAdapter
import com.xx.reader.bookshelf.config.XXBookShelfConfig
import com.xx.reader.bookshelf.db.BookShelfNodeHandler
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.InternalBook
import com.xx.reader.bookshelf.model.XXBookShelfAdInfo
import com.xx.reader.bookshelf.ui.XXBookShelfAdPositionView
import com.xx.reader.common.utils.Utility
import com.xx.reader.reader.api.IReaderApi
import com.xx.reader.reader.api.StartParams
import com.xx.reader.widget.XXBookTimeItemTitlePartView
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.component.router.YWRouter

/**
 * 展示书架列表和Categories内部列表
 */
class XXBookshelfFragment :
    ReaderBaseFragment(){

    private var bookshelfFilterll: LinearLayout? = null
    private var bookshelfList: RecyclerView? = null
    private var bookshelfLoginSubTitle: TextView? = null
    private var bookshelfLoginTitle: TextView? = null
    private var bookshelfPullDown: SwipeRefreshLayout? = null
    private var bookshelfSignIn: TextView? = null
    private var mXXBookTimeItemView: XXBookTimeItemTitlePartView? = null
    private var mXXBookTimeItemViewll: LinearLayout? = null
    private var signTodayReadTimeLl: LinearLayout? = null
    private var welfareUrl: String? = null
    private var xxAdPosition: XXBookShelfAdPositionView? = null
    private var xxBookshelfListAdapter: XXBookshelfListAdapter? = null
    private var xxInternalBookListAdapter: XXInternalBookListAdapter? = null

    private val youngerModeChangeReceiver: BroadcastReceiver
    private val loginOkReceiver: BroadcastReceiver
    private val loginOutReceiver: BroadcastReceiver

    private var notRegisterYoungerModeChangeReceiver = false

    // 内部书籍列表
    private var internalBookList: MutableList<InternalBook> = ArrayList()
    // 内部书籍前6位列表
    private var topSixBookList: MutableList<InternalBook> = ArrayList()

    private var isLimit = false

    private var isRefreshing = false

    private var limitTime: Long = 0

    private var curSortMode: SortBy = SortBy.LATEST_READ

    private fun notifyBookshelfListChanged() {
        // Notify only when the list is idle and not laying out, because RecyclerView throws if
        // notified during layout. Otherwise the change is only logged and this call redraws
        // nothing; a null list also lands here.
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
        bookshelfViewModel.getDeletedBooks().observe(viewLifecycleOwner) {
            // A null or empty deletion list leaves the category list untouched.
            if (!it.isNullOrEmpty()) {
                findCategoryBookListFragment()?.refreshCategoryBookList()
            }
        }
    }


    private fun observeLiveDataBusEvents() {
        LiveDataBus.get().with("message_bug_set_book_top_status", Boolean::class.java)
            .observe(viewLifecycleOwner) {
                val message: String = if (it) "已置顶" else "已取消置顶"
                ReaderToast.makeTextWithMessage(context, message, 0).show()
                // The top flag changed, so nodes are re-sorted before the list is notified.
                xxBookshelfListAdapter?.sortNodes()
                notifyBookshelfListChanged()
                updateEditTopText()
            }
        LiveDataBus.get().with("message_bus_rename_category_success", Boolean::class.java)
            .observe(viewLifecycleOwner) {
                val message: String = if (it) "修改成功" else "修改失败"
                ReaderToast.makeTextWithMessage(context, message, 0).show()
                xxBookshelfListAdapter?.sortNodes()
                notifyBookshelfListChanged()
            }
    }

    private fun onSignInInfoLoaded(
        fragment: XXBookshelfFragment,
        info: SignInInfo?
    ) {
        // With null info nothing is bound or shown.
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
        // Any status other than 3 shows the sign-in data. Status 3 turns the button into a login
        // entry.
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
                            // Only a login status of 1 reloads the shelf and rechecks younger
                            // mode.
                            fragment.requestBookshelfList()
                            fragment.checkYoungerModeAndAction(YoungerModeAction(fragment))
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

    private fun onRefreshStateChanged(
        fragment: XXBookshelfFragment,
        it: Boolean?
    ) {
            // True keeps the refresh going by requesting last chapters; false or null ends it
            // here.
            if (it == true) {
                fragment.bookshelfViewModel.requestLastChapter()
            } else {
                fragment.isRefreshing = false
                fragment.bookshelfPullDown?.isRefreshing = false
            }
    }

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
                // Replace the adapter's nodes with the handler's list, then reapply the current
                // sort mode before notifying, so the list is never drawn unsorted.
                fragment.xxBookshelfListAdapter?.getNodes()?.clear()
                fragment.xxBookshelfListAdapter?.getNodes()?.addAll(bookShelfNodeList)
                fragment.xxBookshelfListAdapter?.setSortBy(
                    fragment.curSortMode
                )
                fragment.xxBookshelfListAdapter?.sortNodes()
                fragment.clearAndAddBookMarkList()
                fragment.checkFilterStatusAfterAction()
                fragment.notifyBookshelfListChanged()
                val internalBooks: MutableList<InternalBook>? = fragment.bookshelfViewModel.getInternalBooks().value
                // The bookmark list was rebuilt just above, so its size here reflects the
                // refreshed shelf.
                fragment.refreshInternalBook(
                    internalBooks, BookmarkHandle.getInstance().getBookmarkList().size
                )
            }
            // The spinner stops for every result, including false and null.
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

    private fun openBook(book: InternalBook) {
        val bookId = book.bookid
        val bookIdValue = bookId
        val bookReadParams = StartParams()
        // bookId is set only for an all-digit id; otherwise StartParams keeps its default.
        if (TextUtils.isDigitsOnly(bookIdValue.toString())) {
            bookReadParams.bookId = bookIdValue
        }
        bookReadParams.bookAuthor = book.author
        bookReadParams.bookName = book.title
        bookReadParams.clearTop = true
        val server = YWRouter.getProvider(IReaderApi::class.java)
        server?.startReader(context, bookReadParams)
    }

    private fun refreshAdPosition(d: XXBookShelfAdInfo) {
        xxAdPosition?.setData(d, activity)
        StatisticsBinder.bindStatistical(
            xxAdPosition,
            AppStaticButtonStat("ad")
        )
    }

    private fun refreshInternalBook(list: MutableList<InternalBook>?, bookItemCount: Int) {
        list ?: return
        Logger.d(
            "XXBookShelfFragment",
            "refreshInternalBook bookshelfSize = $bookItemCount, isYoungerMode = ${isYoungerMode()}",
            true
        )
        // More than five bookmarks, or younger mode, clears the internal list instead of filling
        // it.
        if (bookItemCount > 5 || isYoungerMode()) {
            // 清空内部列表数据
            xxInternalBookListAdapter?.hidden = false
            xxInternalBookListAdapter?.getBooks()?.clear()
        } else {
            // 克隆最新数据
            internalBookList.clear()
            topSixBookList.clear()
            val visibleBooks = buildVisibleInternalBooks(list)
            internalBookList.addAll(visibleBooks)
            // The first six visible books go to the internal adapter only when there are at least
            // six. With 8 visible books, 6 go to the adapter and 2 stay in internalBookList. With
            // 5, topSixBookList stays empty, so the adapter ends up empty.
            if (internalBookList.isNotEmpty() && internalBookList.size >= 6) {
                topSixBookList.addAll(internalBookList.subList(0, 6))
            }
            // 移除前6本数据
            internalBookList.removeAll(topSixBookList)

            // 前6本放入内部列表
            xxInternalBookListAdapter?.getBooks()?.clear()
            xxInternalBookListAdapter?.getBooks()?.addAll(topSixBookList)

        }
        // Same guard as notifyBookshelfListChanged; a skipped notify leaves the adapter data
        // updated but not redrawn.
        if (bookshelfList?.isComputingLayout == false && bookshelfList?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            xxInternalBookListAdapter?.notifyDataSetChanged()
        }
    }

    private fun refreshNewUserTime(serverTime: Long?) {
        // A null server time means the free period is over: both rows are hidden and isLimit is
        // cleared.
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
        // limitTime keeps the latest server value for the periodic tick.
        limitTime = serverTime
        Logger.i("XXBookShelfFragment", "refreshNewUserTime 限免还剩$limitTime", true)
        mXXBookTimeItemView?.setData(serverTime, 0)
        refreshTime()
        StatisticsBinder.bindStatistical(
            mXXBookTimeItemViewll,
            AppStaticButtonStat("all_limited_free")
        )
    }

    private fun refreshTime() {
        // Drop any pending 1001 before posting, so only one tick (60 * 1000 = 60000 ms) is ever
        // queued.
        mHandler.removeMessages(1001)
        mHandler.sendEmptyMessageDelayed(1001, 60 * 1000)
    }

    private fun registerReceiver() {
        activity?.let {
            // The younger-mode receiver is registered only while this flag is set. Clearing it
            // stops later calls from registering it again.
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


    fun requestBesterBook() {
        // The spinner is shown before loading; the observer is tied to the activity, not the view
        // lifecycle.
        bookshelfPullDown?.isRefreshing = true
        bookshelfViewModel.loadBesterBook(Utility.isNewDay()).observe(
            requireActivity()
        ) { it ->
            requestBesterBookResult(this, it)
        }
    }


}
