package com.xx.reader.bookshelf.fragment

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.common.widget.SwipeRefreshLayout
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ReaderToast
import com.xx.reader.bookshelf.adapter.XXBookshelfListAdapter
import com.xx.reader.bookshelf.api.IAddToBookShelfListener
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.xx.reader.bookshelf.impl.BookshelfModule
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.BookShelfBookCategory
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.Mark
import com.xx.reader.bookshelf.ui.BSCategoryDialog
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.router.YWRouter
import kotlin.math.abs

class XXBookshelfFragment : ReaderBaseFragment() {
    private var selectMarkTime = 0L

    private var bookshelfList: RecyclerView? = null
    private var bkdBookList = mutableListOf<BookShelfNode>()

    private var isSelectedAll = false

    private var xxBookshelfListAdapter: XXBookshelfListAdapter? = null

    private var appBarLayout: AppBarLayout? = null
    private var bookshelfPullDown: SwipeRefreshLayout? = null
    private var maxScrollHeight = 0
    private var appBarVerticalOffset = 0

    private var bookshelfFilterll: LinearLayout? = null
    private var loadingFailedLayout: EmptyView? = null
    private var isLimit = false

    private var allList: MutableList<BookShelfNode> = mutableListOf()

    /**
     * Toggles selection of every top-level node. Deselecting zeroes both counters and empties
     * extraNodes. Selecting adds each node to extraNodes and counts the books inside categories.
     * For example, 3 marks plus one category of 4 give selectedCount 7 and bookCount 4.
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
                    // A category counts as its size, the number of books it holds, not as one
                    // node.
                    count += it.size
                } else {
                    count++
                }
            }
            xxBookshelfListAdapter?.selectedCount = count
            // bookCount is the number of top-level nodes, categories included, not books.
            xxBookshelfListAdapter?.bookCount = xxBookshelfListAdapter?.nodes?.size!!
        }
        updateEditHeaderAndFooter()
        notifyBookshelfListChanged()
        EventTrackAgent.onClick(view)
    }

    private fun onRecommendClickFirst(view: View) {
        URLCenter.excuteURL(requireActivity(), "unitexxreader://nativepage/client/recommend")
        EventTrackAgent.onClick(view)
    }

    private fun onRecommendClickSecond(view: View) {
        URLCenter.excuteURL(requireActivity(), "unitexxreader://nativepage/client/recommend")
        EventTrackAgent.onClick(view)
    }

    private fun onRefreshRequested() {
        doRefresh()
    }

    private fun onRetryClick(view: View) {
        // When offline only the click is tracked, and the failure layout stays visible.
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


    private fun onAppBarOffsetChanged(
        appBarLayout: AppBarLayout,
        verticalOffset: Int
    ) {
        if (isLimit) {
            // Only in limit mode, the filter bar hides once the app bar has scrolled up by
            // maxScrollHeight or more.
            if (abs(verticalOffset) >= maxScrollHeight) {
                bookshelfFilterll?.visibility = View.GONE
            } else {
                bookshelfFilterll?.visibility = View.VISIBLE
            }
        }
        appBarVerticalOffset = verticalOffset
        bookshelfPullDown?.let {
            // Pull-to-refresh is allowed only when the app bar is fully expanded (offset 0) and
            // the list cannot scroll further up.
            it.isEnabled = verticalOffset >= 0 && !bookshelfList!!.canScrollVertically(-1)
        }
    }


    private fun onAppBarLaidOut() {
        val measuredHeight = appBarLayout?.measuredHeight ?: 0
        // The bar can scroll away all but 48dp. For example, 400px measured at density 3 gives 400
        // - 144 = 256. A bar shorter than 48dp yields a negative value, which keeps the filter
        // hidden in limit mode.
        maxScrollHeight = measuredHeight - YWCommonUtil.dpToPx(48f)
        Logger.i(
            "XXBookShelfFragment",
            "measuredHeight = $measuredHeight maxScrollHeight = $maxScrollHeight",
            true
        )
    }

    private fun networkNotConnected(): Boolean {
        // Returns true and shows a toast when offline, so callers abort before any server-side
        // change.
        if (!YWNetUtil.isNetworkAvailable(context)) {
            ReaderToast.makeTextWithMessage(
                context,
                YWResUtil.getString2(context, R.string.bs_no_network_action_prompt), 0
            ).show()
            return true
        }
        return false
    }

    private fun onAddToTopClick(view: View) {
        if (networkNotConnected()) {
            EventTrackAgent.onClick(view)
            return
        }
        val nodes = xxBookshelfListAdapter?.extraNodes ?: mutableListOf()
        // More than 10 selected nodes are refused; exactly 10 is allowed.
        if (nodes.size > 10) {
            ReaderToast.makeTextWithMessage(context, "最多只能置顶10本哦", 0).show()
            EventTrackAgent.onClick(view)
            return
        }
        // 是否应该置顶
        val shouldTop = nodes.find {
            // If any selected node is not pinned, all are pinned; if every one is pinned, all are
            // unpinned. An empty selection passes false.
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

    private fun onMoveToCategoryClick(view: View) {
        if (networkNotConnected()) {
            EventTrackAgent.onClick(view)
            return
        }

        val nodes = xxBookshelfListAdapter?.extraNodes ?: mutableListOf()
        // With nothing selected no dialog opens, but the click is still tracked.
        if (nodes.isNotEmpty()) {
            batchMoveToCategory(nodes, 0)
        }
        EventTrackAgent.onClick(view)
    }

    private fun isYoungerMode(): Boolean {
        // A missing service counts as not being in younger mode.
        return BookshelfModule.youngerModeService?.isYoungerMode() ?: false
    }

    private fun mergeBkdBookshelf() {
        // Shadows the field and flattens it to single marks, since categories are added book by
        // book. Any node that is not a category must be a Mark, or the cast throws.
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
                ?.addToBookshelf(mark.bookId, object : IAddToBookShelfListener {
                    // A failed add is only logged; it is not retried.
                    override fun onError(errorCode: Int, description: String?) {
                        Logger.i(
                            "XXBookShelfFragment",
                            "merge book:${mark.bookName} error:" + description
                        )
                    }

                    override fun onResult(isFirst: Boolean) {
                        Logger.i("XXBookShelfFragment", "merge book${mark.bookName} success")
                    }
                })
        }
    }


    private fun moveMarkToCategory(mark: Mark, mode: Int, currentCategory: BookShelfBookCategory?) {
        Logger.i("XXBookShelfFragment", "currentCategory = $currentCategory")
        if (activity?.isFinishing == true) return
        // Mode 1 means the mark leaves currentCategory, which is emptied out and deleted below if
        // nothing remains.
        val dialog = if (mode == 1) {
            BSCategoryDialog.newInstance(true, true)
        } else {
            BSCategoryDialog.newInstance(true, false)
        }
        // Wraps the single mark in a list so the list-based helpers can be shared.
        val nodeList = mutableListOf<BookShelfNode>(mark)
        dialog.setOnBookCategoryOperateListener(object : BSCategoryDialog.OnBookCategoryOperateListener {
            // 新建了分组，并分组里选择书
            override fun onCategoryCreated(category: BookShelfBookCategory?) {
                if (category == null) return
                // The operate time is set before the category is inserted, so the stored row
                // carries it.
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
                    // Runs only after the mark has been added to the new category. An emptied
                    // source category is removed rather than left as an empty group.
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

                // A null category means there is nothing to move out of.
                bookShelfBookCategory ?: return

                val allBookList = mutableListOf<Mark>(mark)
                if (allBookList.isEmpty()) return

                val topBooks = ArrayList<Mark>()
                val bookshelfBooks = ArrayList<Mark>()
                // Carries only the id and the moved marks, as the payload for updateCategories.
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
                // Uses the same -100 value passed to updateMarksCategory above.
                YWRouter.getProvider(IBookshelfApi::class.java).updateCategories(-100, categories)

                // 移走了书籍，分类就变空了，也从UI中删除此空分类
                if (bookShelfBookCategory.size == 0) {
                    xxBookshelfListAdapter?.removeNodeById(bookShelfBookCategory)
                    allList.remove(bookShelfBookCategory)
                }
                xxBookshelfListAdapter?.sortNodes()
                notifyBookshelfListChanged()
                findCategoryBookListFragment()?.refreshCategoryBookList()
            }

            // 选择分组
            override fun onCategorySelected(category: BookShelfBookCategory?) {
                // Choosing the category the mark already belongs to is a no-op.
                if (currentCategory != null && category != null && currentCategory.id == category.id) {
                    return
                }
                val addCount = bookshelfViewModel.countMarks(nodeList, category)
                // A true result means the category limit would be exceeded, so nothing moves.
                if (checkMaxAddNumber(addCount)) return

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

            override fun moveSelectedCategories(list: MutableList<BookShelfBookCategory>?) {

            }
        })
        val categories = xxBookshelfListAdapter?.categories ?: mutableListOf()
        dialog.fillData(categories, currentCategory)
        activity?.supportFragmentManager?.let {
            dialog.show(it, "BSCategoryDialog")
        }
    }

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
        // Reset before the move. The category's operate time is rewritten only if a later time
        // than its own has been recorded.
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
                    // A category is never moved into itself. Its pinned marks are still collected
                    // and unpinned.
                    if (node.id != bookShelfBookCategory.id) allCategoryList.add(node)
                    node.markList.forEach {
                        if (it.isFixedAtTop) topBooks.add(it)
                    }
                }
            }
        }
        // Books lose their pinned state when they go into a category.
        if (topBooks.isNotEmpty()) cancelTopStatus(topBooks)

        doUpdateListNode(allBookList, allCategoryList, bookShelfCategoryId, bookShelfBookCategory, mode)

        if (selectMarkTime > bookShelfBookCategory.latestOperateTime) {
            BookmarkHandle.getInstance().updateCategoryOperateTime(
                bookShelfBookCategory.name,
                selectMarkTime
            )
        }

        // Re-sorts the category after its contents and times have changed.
        bookShelfBookCategory.doSort()
    }
}
