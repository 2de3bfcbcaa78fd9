package com.xx.reader.bookshelf.fragment

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.config.CommonConfig
import com.qq.reader.common.widget.SwipeRefreshLayout
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.pageframe.CommonPageFrameActivity
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.AlertDialog
import com.xx.reader.bookshelf.DisplayMode
import com.xx.reader.bookshelf.EnumFilterType
import com.xx.reader.bookshelf.adapter.XXBookshelfListAdapter
import com.xx.reader.bookshelf.adapter.XXInternalBookListAdapter
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.BookShelfBookCategory
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.FilterType
import com.xx.reader.bookshelf.model.Mark
import com.xx.reader.bookshelf.ui.BSSingleCategoryDialogFragment
import com.xx.reader.bookshelf.viewmodel.BookshelfViewModel
import com.xx.reader.inter.ITabViewApi
import com.ixlefen.component.rdm.RDM
import kotlin.system.exitProcess

class XXBookshelfFragment : ReaderBaseFragment() {
    /**
     * Created on first use with no locking, so first use must happen on a single thread. The
     * ViewModel is scoped to this fragment.
     */
    internal val bookshelfViewModel: BookshelfViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(BookshelfViewModel::class.java)
    }


    private var isInEditMode = false
    private var curDisplayMode = DisplayMode.GRID
    private var currentFilterType: FilterType = FilterType.getDefault()
    private var allList: MutableList<BookShelfNode> = mutableListOf()
    private var layoutManager: GridLayoutManager? = null
    private var bookshelfPullDown: SwipeRefreshLayout? = null
    private var bookshelfList: RecyclerView? = null
    private var bookshelfTitle: RelativeLayout? = null
    private var appBarLayout: AppBarLayout? = null
    private var bookshelfEditTitle: RelativeLayout? = null
    private var bookshelfEditFooter: LinearLayout? = null
    private var onOffsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null

    private var xxBookshelfListAdapter : XXBookshelfListAdapter?=null
    private var xxInternalBookListAdapter : XXInternalBookListAdapter?=null
    private var contactAdapter: ConcatAdapter? = null

    private fun exitEditMode() {
        isInEditMode = false
        bookshelfPullDown?.setEnabled(true)
        bookshelfTitle?.setVisibility(View.VISIBLE)
        appBarLayout?.addOnOffsetChangedListener(onOffsetChangedListener)
        appBarLayout?.setVisibility(View.VISIBLE)
        (bookshelfList?.getLayoutParams() as CoordinatorLayout.LayoutParams)
            .behavior = AppBarLayout.ScrollingViewBehavior()
        bookshelfEditTitle?.setVisibility(View.GONE)
        setBackground()
        xxBookshelfListAdapter?.setEditMode(false)
        xxBookshelfListAdapter?.setHasFooter(true)

        xxBookshelfListAdapter?.getNodes()!!.forEach {
            it.setSelected(false)
        }
        xxBookshelfListAdapter?.setBookCount(0)
        xxBookshelfListAdapter?.getExtraNodes()?.clear()
        xxBookshelfListAdapter?.setSelectedCount(0)
        xxBookshelfListAdapter?.getNodes()?.let {
            // Edits made in edit mode live in the adapter nodes. They are copied back into allList
            // before the filter is applied again below.
            allList.clear()
            allList.addAll(it)
        }
        checkFilterStatusAfterAction()
        notifyBookshelfListChanged()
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
        // Categories add nothing themselves; only the Marks inside them are sorted, however deeply
        // nested.
        if (node is BookShelfBookCategory)
            node.getMarkList()?.forEach { filterBookToList(it,xxList,finishedList,unFinishedList,notReadList,freeList) }
        else if (node is Mark) {
            val onlineTag =
                OnlineTagHandle.getInstance().getTag(node.getBookId().toString())
            // A book counts as read once it has a chapter id or a read point above zero. A book
            // with no online tag counts as unread.
            var hasRead =
                (onlineTag?.curCCID ?: 0L) > 0 || (onlineTag?.lastReadPoint ?: 0L) > 0
            // One Mark can land in several lists. Finished books never enter xxList; unfinished
            // ones enter it only if they have new content or are unread.
            if(node.getIsFinish()==1)  {
                finishedList.add(node)
            }
            else{
                unFinishedList.add(node)
                if(node.hasNewContent() or !hasRead)
                    xxList.add(node)
            }
            if(!hasRead)notReadList.add(node)
            if(node.isLimitFree())freeList.add(node)
        }
        else Logger.e("XXBookShelfFragment", "[filterBookToList] failed.",true)

    }

    private fun findCategoryBookListFragment(): BSSingleCategoryDialogFragment? {
        return activity?.supportFragmentManager?.findFragmentByTag("BSSingleCategoryDialogFragment") as? BSSingleCategoryDialogFragment 
    }

    /**
     * Walks the sub-adapters in order, subtracting each one's item count. With counts 5 and 3,
     * position 6 resolves to the second adapter and position 8 or more to null.
     */
    private fun getAdapterByItemPosition(adapter: ConcatAdapter, i: Int): RecyclerView.Adapter<out RecyclerView.ViewHolder>? {
        var position = i
        adapter.adapters.forEach {
            if(position >= it.itemCount){
                position -= it.itemCount
            }
            else{
                // A negative start position lands here on the first adapter and yields null
                // instead of an adapter.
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
     * Returns null when the fragment has no activity, so callers must handle a missing dialog.
     */
    private fun getBackCancelDialog(): AlertDialog?{
        if (activity == null) {
            return null
        }
        val inflate = View.inflate(context, R.layout.message_dialog_normal, null)
        val message = inflate.findViewById<TextView>(R.id.message_dialog_message)
        message.text="确定退出青禾阅读？"
        return AlertDialog.Builder(activity)
            .setView(inflate)
            .setPositiveButton("退出") { dialog: DialogInterface, which: Int ->
                if (activity != null) {
                    requireActivity().finish()
                    LoginManager.onAppExit()
                    CommonConfig.pendingFlag = 0
                    RDM.stat("event_D119", null, applicationContext)
                    // The process is killed 500 ms after the finish and stat calls above have been
                    // issued. If handler is null, the process is not killed here.
                    handler?.postDelayed(Runnable { exitProcess(0) },500)
                }
                EventTrackAgent.onClick(dialog, which)
            }
            .setNegativeButton("取消") { dialog: DialogInterface, which: Int ->
                RDM.stat("event_D120", null, applicationContext)
                EventTrackAgent.onClick(dialog, which)
            }.setOnCancelListener {
                RDM.stat("event_D121", null, applicationContext)
            }.create()
    }
    /**
     * Existing categories are kept as they are. All loose Marks are gathered into one category,
     * added after them, with id bigTitle or "-100" when bigTitle is null. Empty input gives an
     * empty list.
     */
    private fun getBookShelfBookCategory(
        firstReadedList: List<BookShelfNode>,
        bigTitle:String?
    ): List<BookShelfBookCategory> {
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
        if (bookShelfBookCategory != null) {
            filterBookShelfBookCategoryList.add(bookShelfBookCategory)
        }
        return filterBookShelfBookCategoryList
    }

    private fun goSearch() {
        try {
            val intent = Intent(requireActivity(), CommonPageFrameActivity::class.java)
            intent.putExtra("PAGE_FRAME_FRAGMENT_PATH", "/mian_page/book_search")
            intent.putExtra("PAGE_FRAME_FRAGMENT_PARAMS",
                LaunchParams.Builder().setShowTitleBar(false).setShowSearchBar(true).setTitle("搜索").build())
            startActivity(intent)
        } catch (e: Exception) {
            Logger.e("XXBookShelfFragment", "jumpToSearch | error = ${e.message}")
        }
    }

    private fun goToEditMode() {
        isInEditMode = true
        bookshelfPullDown?.setEnabled(false)
        bookshelfTitle?.setVisibility(View.GONE)
        // The offset listener is detached while the app bar is hidden, and exitEditMode attaches
        // it again.
        appBarLayout?.removeOnOffsetChangedListener(onOffsetChangedListener)
        appBarLayout?.setVisibility(View.GONE)
        (bookshelfList?.getLayoutParams() as CoordinatorLayout.LayoutParams)
            .behavior = null
        bookshelfEditTitle?.setVisibility(View.VISIBLE)
        setBackground()
        xxBookshelfListAdapter?.setEditMode(true)
        xxBookshelfListAdapter?.setHasFooter(false)
        // Edit mode always shows every book, so a filtered view is swapped back to the full
        // allList.
        if (currentFilterType.enumFilterType != EnumFilterType.ALL) {
            xxBookshelfListAdapter?.getNodes()?.clear()
            xxBookshelfListAdapter?.getNodes()?.addAll(allList)
        }
        notifyBookshelfListChanged()
        xxInternalBookListAdapter?.getBooks()?.clear()
        //只在RecyclerView不在计算布局且处于静止状态时刷新,否则notifyDataSetChanged会抛出异常
        if(bookshelfList?.isComputingLayout == false && bookshelfList?.scrollState == RecyclerView.SCROLL_STATE_IDLE)
            xxInternalBookListAdapter?.notifyDataSetChanged()

        layoutManager = createLayoutManager(curDisplayMode)
        bookshelfList?.setLayoutManager(layoutManager)
        (activity as ITabViewApi).setTabviewVisibility(View.GONE)
        bookshelfEditFooter?.setVisibility(View.VISIBLE)
        setSelectAll(false)
        updateEditHeaderAndFooter()
    }

    private fun initContactBookAdapter(){
        // Isolated view types keep the two adapters' view type ids from clashing. The shelf list
        // comes first, so internal book positions follow all shelf items.
        val config = ConcatAdapter.Config.Builder().setIsolateViewTypes(true).build()
        initNormalBookAdapter()
        initInternalBookAdapter()
        contactAdapter = ConcatAdapter(config, xxBookshelfListAdapter,xxInternalBookListAdapter)
        bookshelfList?.adapter = contactAdapter
    }


}
