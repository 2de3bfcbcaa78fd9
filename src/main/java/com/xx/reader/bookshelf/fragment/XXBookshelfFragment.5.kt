package com.xx.reader.bookshelf.fragment

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.xx.reader.bookshelf.DisplayMode
import com.xx.reader.bookshelf.EnumFilterType
import com.xx.reader.bookshelf.SortBy
import com.xx.reader.bookshelf.adapter.XXBookshelfListAdapter
import com.xx.reader.bookshelf.adapter.XXInternalBookListAdapter
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.bookshelf.api.OnBookshelfNodeClickListener
import com.xx.reader.bookshelf.api.OnEditClickListener
import com.xx.reader.bookshelf.api.OnInternalClickListener
import com.xx.reader.bookshelf.db.BookShelfNodeHandler
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.xx.reader.bookshelf.model.BookShelfBookCategory
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.FilterType
import com.xx.reader.bookshelf.model.InternalBook
import com.xx.reader.bookshelf.model.LocalMark
import com.xx.reader.bookshelf.model.Mark
import com.xx.reader.inter.ITabViewApi
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.router.YWRouter

class XXBookshelfFragment : ReaderBaseFragment() {

    companion object {
        private const val TAG: String = "XXBookShelfFragment"
    }

    private var curDisplayMode: DisplayMode = DisplayMode.GRID
    private var allList = mutableListOf<BookShelfNode>()

    private var xxInternalBookListAdapter: XXInternalBookListAdapter? = null

    private var internalBookList = mutableListOf<InternalBook>()

    private var topSixBookList = mutableListOf<InternalBook>()

    private var xxBookshelfListAdapter: XXBookshelfListAdapter? = null

    private var bkdBookList = mutableListOf<BookShelfNode>()

    private var bookshelfList: RecyclerView? = null

    private var curSortMode: SortBy = SortBy.LATEST_READ

    private var currentFilterType: FilterType = FilterType.getCount()

    private var isFromReader = false

    private var editSelectedAllIv: ImageView? = null

    /**
     * The adapter is created once, but the click listener is set again on every call.
     */
    private fun initInternalBookAdapter() {
        if (xxInternalBookListAdapter == null) {
            xxInternalBookListAdapter = XXInternalBookListAdapter(requireContext())
        }
        xxInternalBookListAdapter?.apply {
            setInternalClickListener(object : OnInternalClickListener {
                override fun onClickBook(internalBook: InternalBook) {
                    openBook(internalBook)
                    if (LoginManager.isLogin()) {
                        //用户登录状态
                        if (BookmarkHandle.getInstance().getAllMarks().size ==
                            5
                        ) {
                            xxInternalBookListAdapter?.getBooks()?.clear()
                        } else {
                            // The clicked book leaves topSixBookList, and one entry from
                            // internalBookList takes its slot only while that list is non-empty.
                            topSixBookList.remove(internalBook)
                            if (internalBookList.size > 0) {
                                topSixBookList.add(internalBookList.first())
                                internalBookList.removeLast()
                            }
                            // The adapter's list is rebuilt from topSixBookList, so the adapter
                            // shows the same books as topSixBookList.
                            xxInternalBookListAdapter?.getBooks()?.clear()
                            xxInternalBookListAdapter?.getBooks()?.addAll(topSixBookList)
                        }
                        // RecyclerView throws if an adapter is notified while it is computing
                        // layout, so the refresh runs only when the list exists, is not laying
                        // out, and is idle; otherwise the data changes without a notify here.
                        if (bookshelfList != null  && !bookshelfList!!.isComputingLayout && bookshelfList!!.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            xxInternalBookListAdapter?.notifyDataSetChanged()
                        }

                        // Logged in, the book is added through the bookshelf provider; if no
                        // provider is registered, nothing is added and the callback never runs.
                        val api =
                            YWRouter.getProvider(IBookshelfApi::class.java)
                        api?.addToBookshelf(internalBook.bookid, BookClickCallback(this@XXBookshelfFragment, internalBook))

                    } else {
                        //用户未登录
                        if (BookmarkHandle.getInstance().getAllMarks().size == 5) {
                            xxInternalBookListAdapter?.getBooks()?.clear()
                        } else {
                            topSixBookList.remove(internalBook)
                            if (internalBookList.size > 0) {
                                topSixBookList.add(internalBookList.first())
                                internalBookList.removeLast()
                            }
                            xxInternalBookListAdapter?.getBooks()?.clear()
                            xxInternalBookListAdapter?.getBooks()?.addAll(topSixBookList)
                        }
                        if (bookshelfList != null  && !bookshelfList!!.isComputingLayout && bookshelfList!!.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            xxInternalBookListAdapter?.notifyDataSetChanged()
                        }

                        // Logged out, the book is kept only as a local mark whose id is the
                        // numeric book id as a string.
                        val localMark =
                            LocalMark(internalBook.title,"")
                        localMark.id = internalBook.bookid.toString()
                        localMark.bookId = internalBook.bookid
                        localMark.author = internalBook.author
                        // A null isfinished leaves finished and the update fields at their
                        // defaults; the last update time and chapter are copied only when
                        // isfinished is 0.
                        internalBook.isfinished?.let {
                            localMark.finished = it.toInt()
                            if (it.toInt() == 0) {
                                localMark.lastUpdateTime = internalBook.lastuploadtime
                                localMark.lastUpdateChapter = internalBook.lastcname
                            }
                        }
                        localMark.limitFreeEndTime = internalBook.limitFreeEndTime.toString()
                        localMark.discount = internalBook.discount
                        // One timestamp fills all four time fields, so a new mark sorts the same
                        // under any time-based order.
                        val currentTimeMillis = System.currentTimeMillis()
                        localMark.addBookShelfTime = currentTimeMillis
                        localMark.operateTime = currentTimeMillis
                        localMark.lastReadTime = currentTimeMillis
                        localMark.latestOperateTime = currentTimeMillis
                        // The mark is stored before the list refresh so the refreshed shelf
                        // includes it.
                        BookmarkHandle.getInstance().addMark(localMark)
                        bkdBookList.add(localMark)
                        requestBookshelfList()
                    }
                }

            })
        }
    }

    private fun initNormalBookAdapter() {
        // A new adapter is built on every call, replacing any earlier one.
        xxBookshelfListAdapter = XXBookshelfListAdapter(requireActivity(), true).apply {
            setNodeClickListener(object :OnBookshelfNodeClickListener{
                override fun onNodeClick(node: BookShelfNode?) {
                    if (LoginManager.isLogin()){
                        val isAllTab = currentFilterType.enumFilterType == EnumFilterType.ALL
                        var currentCategory:BookShelfBookCategory? = null
                        // Off the All tab, the dialog receives the category that holds the book;
                        // on the All tab it always receives null.
                        if (!isAllTab){
                            if (node is Mark){
                                val categoryId = node.categoryID
                                // Category nodes are matched by comparing their string id with the
                                // mark's numeric categoryID; 0 or less means no category.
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
                            activity,
                            node,
                            isAllTab, 0, currentCategory
                        )
                    }else{
                        // Logged out, the dialog waits for login; the host activity must be a
                        // ReaderBaseActivity.
                        val readerBaseActivity = activity as ReaderBaseActivity
                        readerBaseActivity.setLoginNextTask {
                            fun loginCallBack(fragment: XXBookshelfFragment,activity: ReaderBaseActivity,node: BookShelfNode?,int: Int){
                                // Only a result of 1 opens the dialog, and always with a null
                                // category; other results do nothing.
                                when(int){
                                    1 -> fragment.showSingleBookMoreActionDialog(activity,node,fragment.currentFilterType.enumFilterType == EnumFilterType.ALL,0,null)
                                }
                            }
                            loginCallBack(this@XXBookshelfFragment,readerBaseActivity,node,it)
                        }
                        readerBaseActivity.startLogin()
                    }
                }

                override fun onBlankAreaClick() {
                    // The host activity must implement ITabViewApi.
                    if (activity!=null) {
                        (activity as ITabViewApi).goRecommendTab()
                    }
                }

                override fun onNodeLongClick(node: BookShelfNode?) {
                    showSingleCategoryDialog(
                        activity, node, 1
                    )
                }

                override fun onMarkClick(mark: Mark?) {
                    // isFromReader is set only when both context and mark exist, but openMark is
                    // called either way.
                    context?.let{
                        if (mark!=null){
                            isFromReader = true
                        }
                    }
                    getBookshelfViewModel().openMark(context,mark)
                }

                override fun onNodeCheckClick(node: BookShelfNode?) {
                    showCategoryMoreActionDialog(
                        activity, node
                    )
                }

            })
        }
        xxBookshelfListAdapter?.setEditClickListener(object : OnEditClickListener {
            // Toggles the selection of a node in edit mode and updates the counters.
            override fun onEditItemChecked(
                bookshelfNode: BookShelfNode,
                bookNodeType: Int,
                isGrid: Boolean,
                groupEditSelectedAllIv: ImageView,
                editSelectedAllIv: ImageView,
            ) {
                if (bookshelfNode.isSelected) {
                    bookshelfNode.setSelected(false)
                    // Grid mode updates groupEditSelectedAllIv; list mode updates
                    // editSelectedAllIv.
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
                    // Here type 1 is a single book; any other type must be a BookShelfBookCategory
                    // or the cast throws.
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
                // Select-all shows as on only when every node in the adapter is selected.
                setSelectAll(
                    xxBookshelfListAdapter?.bookCount == xxBookshelfListAdapter?.nodes?.size
                )
                updateEditHeaderAndFooter()
            }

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
                    // Here type 0 is a single book; any other type must be a BookShelfBookCategory
                    // or the cast throws.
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

        // The display mode is set before the nodes are loaded and sorted.
        xxBookshelfListAdapter?.apply {
            displayMode = curDisplayMode
        }
        val bookShelfNodeList: List<BookShelfNode> = BookShelfNodeHandler.getInstance().getNodeList()
        Logger.d(TAG,"bookShelfNodeList size = ${bookShelfNodeList.size}",true)
        xxBookshelfListAdapter?.apply {
            // Clearing before adding keeps a reload from duplicating nodes; sorting follows so the
            // stored order does not show.
            nodes?.clear()
            nodes?.addAll(bookShelfNodeList)
            sortBy = curSortMode
            sortNodes()
        }
    }

}
