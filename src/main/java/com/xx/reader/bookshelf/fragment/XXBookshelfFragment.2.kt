package com.xx.reader.bookshelf.fragment

import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.view.ReaderToast
import com.xx.reader.appconfig.Config
import com.xx.reader.bookshelf.DisplayMode
import com.xx.reader.bookshelf.SortBy
import com.xx.reader.bookshelf.adapter.XXBookshelfListAdapter
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.bookshelf.db.BookShelfNodeHandler
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.BookShelfBookCategory
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.InternalBook
import com.xx.reader.bookshelf.model.Mark
import com.xx.reader.bookshelf.ui.BSCategoryDialog
import com.xx.reader.bookshelf.util.UbtHelpUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.router.YWRouter
import org.json.JSONException
import org.json.JSONObject

class XXBookshelfFragment : ReaderBaseFragment() {
    private var xxBookshelfListAdapter: XXBookshelfListAdapter? = null

    /**
     * 当前的显示模式，列表或表格。
     */
    private var curDisplayMode: DisplayMode = DisplayMode.GRID

    private var llSortType: LinearLayout? = null

    private var llFilterType: LinearLayout? = null

    /**
     * Reported as x5 of the filter button's statistics.
     */
    private var filterExpandStatus = false

    private var layoutManager: GridLayoutManager? = null

    private var bookshelfList: RecyclerView? = null

    /**
     * 书架-编辑时置顶
     */
    private var bookshelfEditTop: TextView? = null

    /**
     * 全选
     */
    private var isSelectedAll = false

    /**
     * 书架书籍
     */
    private var bkdBookList: MutableList<BookShelfNode> = ArrayList()

    /**
     * 当前的排序模式，最近阅读、更新 ...
     */
    private var curSortMode: SortBy = SortBy.LATEST_READ

    /**
     * Kept in step with the adapter when categories are added or emptied in the move dialog.
     */
    private var allList: MutableList<BookShelfNode> = ArrayList()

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
        // A null or empty selection, or a detached fragment, only logs and shows no dialog.
        if (nodes == null || nodes.isEmpty() || activity == null) {
            Logger.i(TAG, "[batchMoveToCategory] failed.", true)
            return
        }
        // The dialog's second flag is true when the nodes come from a category detail (filterType
        // 1), or when they come from the shelf and every selected node is a category.
        val allCategories = filterType == 0 && getBookshelfViewModel().allCategories(nodes)
        val newInstance = BSCategoryDialog.newInstance(true, filterType == 1 || allCategories)
        // 判断选中的是否全部是分类，如果是全部是分类，将所有分类提前设置选中。
        if (allCategories) {
            val selectCategories: MutableList<BookShelfBookCategory> = ArrayList()
            for (node in nodes) {
                // This cast relies on allCategories having returned true for these nodes. A
                // non-category node reaching here would throw ClassCastException.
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
                    // This category carries only the source id and the moved marks. It is what
                    // updateCategories receives, not the full source category.
                    val newBookCategory = BookShelfBookCategory()
                    newBookCategory.id = bookShelfBookCategory.id
                    // The moved nodes are dropped from the source category before its size is
                    // checked further down, so that check sees what remains after the move.
                    bookShelfBookCategory.markList.removeAll(nodes)
                    val size = nodes.size
                    for (i in 0 until size) {
                        val node = nodes[i]
                        if (node is Mark) {
                            xxBookshelfListAdapter?.nodes?.add(node as Mark)
                            bookList2.add(node)
                            bookList.add(node)
                        }
                    }
                    newBookCategory.markList.addAll(bookList2)
                    // The same -100 goes to moveMarksToCategory here and to updateCategories
                    // below, so both calls must change together.
                    BookmarkHandle.getInstance().moveMarksToCategory(bookList, -100L)
                    ReaderToast.makeText(getContext(), "已移回书架", Toast.LENGTH_SHORT).show()
                    val bookShelfBookCategories: MutableList<BookShelfBookCategory> =
                        ArrayList()
                    bookShelfBookCategories.add(newBookCategory)
                    YWRouter.getProvider<IBookshelfApi>(IBookshelfApi::class.java)
                        .updateCategories(-100, bookShelfBookCategories)
                    // A category that still holds books stays and the list is re-sorted. An
                    // emptied one is removed from both the adapter and allList so the two lists
                    // stay in step.
                    if (bookShelfBookCategory.size > 0) {
                        xxBookshelfListAdapter?.sortNodes()
                    } else {
                        xxBookshelfListAdapter?.removeNodeById(bookShelfBookCategory)
                        allList.remove(bookShelfBookCategory)
                    }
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
                    val markCount = getBookshelfViewModel().countMarks(nodes, category)
                    // When checkMaxAddNumber returns true, the move is abandoned before anything
                    // is changed.
                    if (checkMaxAddNumber(markCount)) return
                    val categoryIdx = xxBookshelfListAdapter?.indexOfNode(category) ?: -1
                    // 选择的分类在当前展示的分类中，正常移动
                    if (categoryIdx >= 0) {
                        moveNodes2Category(nodes, category, filterType)
                        // The selected flags are reset before extraNodes is cleared, so the node
                        // objects do not keep isSelected set after leaving the list.
                        xxBookshelfListAdapter?.extraNodes?.forEach {
                            it.isSelected = false
                        }
                        getBookshelfViewModel().addToCategoryById(
                            category.id,
                            getBookShelfBookCategory(nodes, activeBookShelfBookCategory?.id)
                        )
                        xxBookshelfListAdapter?.extraNodes?.clear()
                        if (filterType == 1) {
                            // 操作的是来源分类，需要更新来源分类详情数据
                            val fragment = findCategoryBookListFragment()
                            fragment?.refreshCategoryBookList()
                            // The source category is deleted only when the move left it without
                            // books, and only when working from a category detail.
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
                    // The new category takes its latest operate time from the moved nodes before
                    // it is saved, so it sorts where they did.
                    category.latestOperateTime =
                        getBookshelfViewModel().getLatestOperateTime(nodes)
                    // The category is saved before any node is moved into it.
                    BookmarkHandle.getInstance().saveCategory(category)
                    moveNodes2Category(nodes, category, filterType)
                    xxBookshelfListAdapter?.extraNodes?.forEach {
                        it.isSelected = false
                    }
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
                    // The list is sorted after addCategory so the new category takes its sorted
                    // place.
                    xxBookshelfListAdapter?.sortNodes()
                    clearSelectStatus()
                }

                /**
                 * 把选中的多个分类中的书移回书架
                 */
                override fun moveSelectedCategories(category: List<BookShelfBookCategory>?) {
                    // Books are gathered only from the category nodes in nodes, but every node in
                    // nodes is removed from the adapter. The category argument is used only for
                    // updateCategories.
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

        // Without an adapter, the dialog is filled with an empty category list.
        var categoryList = xxBookshelfListAdapter?.categories ?: ArrayList()
        newInstance.fillData(
            categoryList,
            activeBookShelfBookCategory
        )
        // The dialog is shown only while the fragment is attached to an activity.
        activity?.supportFragmentManager?.run {
            newInstance.show(this, "BSCategoryDialog")
        }
    }

    private fun changeDisplayMode(displayMode: DisplayMode) {
        Logger.i(TAG, "changeDisplayMode invoked. displayMode = $displayMode", true)
        // 保存显示模式
        Config.BookShelfDisplayModeConfig.setDisplayMode(displayMode.value)
        // 设置新的显示模式
        curDisplayMode = displayMode
        xxBookshelfListAdapter?.setDisplayMode(curDisplayMode)
        // A new layout manager is built for each mode change, and the adapter is told the mode
        // before the swap and the refresh.
        layoutManager = createLayoutManager(curDisplayMode)
        bookshelfList?.layoutManager = layoutManager
        notifyBookshelfListChanged()
    }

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

    private fun buildX5JsonForBookshelf(
        isFirstOpen: Boolean,
        curEditModeIndex: Int,
        curDisplayModeIndex: Int
    ): String {
        val obj = JSONObject()
        try {
            if (isFirstOpen) obj.put(X5_FIRST_OPEN, 1) else obj.put(X5_FIRST_OPEN, 0)
            // sort is 0 only for edit mode index 0 and 1 for any other index. display is 1 only
            // for display mode index 2, so index 1 gives display 0.
            if (curEditModeIndex == 0) obj.put(X5_SORT, 0) else obj.put(X5_SORT, 1)
            if (curDisplayModeIndex == 2) obj.put(X5_DISPLAY, 1) else obj.put(X5_DISPLAY, 0)
        } catch (e: JSONException) {
            Logger.w(TAG, "buildX5Json failed.")
        }
        // If a put throws, whatever keys were already added are still returned.
        return obj.toString()
    }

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

    private fun buildX5JsonForTop(): String {
        val obj = JSONObject()
        try {
            // text is 1 while the button shows the bs_top_book string and 2 for any other text,
            // including a null button.
            if (bookshelfEditTop?.text == YWResUtil.getString(context, R.string.bs_top_book)) {
                obj.put(X5_TEXT, 1)
            } else {
                obj.put(X5_TEXT, 2)
            }
        } catch (e: JSONException) {
            Logger.w(TAG, "buildX5Json failed.")
        }
        return obj.toString()
    }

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
        val destBooks: MutableList<InternalBook> = ArrayList()
        // When logged in, shelf ids come from BookShelfNodeHandler's node list. Otherwise they
        // come from bkdBookList.
        if (LoginManager.isLogin()) {
            val nodeList: MutableList<BookShelfNode> = ArrayList()
            val loadNodeList = BookShelfNodeHandler.getInstance().getNodeList(true)
            nodeList.addAll(loadNodeList)
            val ids: MutableList<String> = ArrayList()
            for (node in nodeList) {
                ids.add(node.id)
            }
            val svBooks: MutableList<InternalBook> = ArrayList()
            for (book in books) {
                // Ids are compared as strings, so a bookid of 123 matches a node id of "123".
                // Books keep their input order.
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
        // Clears the top status of the given marks through the view model.
        getBookshelfViewModel().setBookTopStatus(context, false, data, false)
    }

    companion object {
        private const val TAG = "XXBookShelfFragment"

        // 打点字段
        private const val X5_IS_LOGIN = "is_login"
        private const val X5_IS_SIGN = "is_sign"
        private const val X5_IS_GUIDANCE = "is_guidance"
        private const val X5_IS_REMIND = "is_remind"

        private const val X5_IS_ALL = "is_all"

        private const val X5_FIRST_OPEN = "is_first_open"
        private const val X5_SORT = "sort"
        private const val X5_DISPLAY = "display"

        private const val X5_TEXT = "text"

        /**
         * 统计上报 x2 字段的值
         */
        const val EVENT_BOOK_SHELF = "3"
    }
}
