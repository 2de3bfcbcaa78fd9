package com.xx.reader.bookshelf.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.component.logger.Logger
import com.qq.reader.view.ReaderToast
import com.xx.reader.bookshelf.DisplayMode
import com.xx.reader.bookshelf.EnumFilterType
import com.xx.reader.bookshelf.SortBy
import com.xx.reader.bookshelf.adapter.FilterTypeAdapter
import com.xx.reader.bookshelf.adapter.XXBookshelfListAdapter
import com.xx.reader.bookshelf.adapter.XXInternalBookListAdapter
import com.xx.reader.bookshelf.config.XXBookShelfConfig
import com.xx.reader.bookshelf.db.BookShelfNodeHandler
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.BookShelfBookCategory
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.FilterType
import com.xx.reader.bookshelf.model.Mark
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderDBTask

class XXBookshelfFragment : ReaderBaseFragment() {


    // 所有的列表数据
    private var allList: MutableList<BookShelfNode> = mutableListOf()

    // 依次为更新
    private var updateList: MutableList<BookShelfNode> = mutableListOf()
    private val finishedList: MutableList<BookShelfNode> = mutableListOf()
    private val continueList: MutableList<BookShelfNode> = mutableListOf()
    private val limitFreeList: MutableList<BookShelfNode> = mutableListOf()
    private val notReadList: MutableList<BookShelfNode> = mutableListOf()

    // 是否展开筛选，默认收起
    private var filterExpandStatus = false

    private var currentFilterType = FilterType.createDefault()
    private var filterAnimating = false

    private var selectMarkTime = 0L

    private val filterTypeList: MutableList<FilterType> = mutableListOf()
    private var filterTypeAdapter: FilterTypeAdapter? = null
    private var xxBookshelfListAdapter: XXBookshelfListAdapter? = null
    private var bkdBookList: MutableList<BookShelfNode> = mutableListOf()
    private var curSortMode = SortBy.LATEST_READ
    private var isSelectedAll = false


    /**
     * 重新检测筛选项
     * 用于重新标注段落数
     */
    private fun checkFilterStatusAfterAction() {
        // 收起状态下，FLT为全部，直接返回。三种情况下不重新筛选。
        if (!filterExpandStatus && currentFilterType.enumFilterType == EnumFilterType.ALL) {
            // A filter other than ALL is still recounted while collapsed, because the filter label
            // shows its count.
            return
        }

        // While the filter arrow is rotating, recounting is skipped. The flag is set and cleared
        // by the listener in executeFilterAnimator, on end as well as on cancel.
        if (filterAnimating) {
            return
        }
        if (xxBookshelfListAdapter == null) {
            return
        }

        // Buckets are emptied before repartitioning, so repeated calls never count a book twice.
        updateList.clear()
        finishedList.clear()
        continueList.clear()
        notReadList.clear()
        limitFreeList.clear()

        // Buckets are rebuilt from allList alone, so allList must already reflect the latest edit;
        // clearAndAddBookMarkList refreshes it.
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
            resetFilterStatus()
        } else {
            if (filterTypeList.isNotEmpty()) {
                filterTypeAdapter?.notifyDataSetChanged()

                // This when is exhaustive over EnumFilterType, so a new enum value needs a branch
                // here.
                var currentFilterList = when (currentFilterType.enumFilterType) {
                    EnumFilterType.ALL -> allList
                    EnumFilterType.UPDATE -> updateList
                    EnumFilterType.FINISHED -> finishedList
                    EnumFilterType.CONTINUE -> continueList
                    EnumFilterType.NOT_READ -> notReadList
                    EnumFilterType.LIMIT_FREE -> limitFreeList
                }

                // The chosen bucket can empty after an edit, for example when its last book is
                // moved or deleted. The filter then falls back to ALL and only the ALL chip stays
                // selected.
                if (currentFilterList.isEmpty()) {
                    // 当前筛选条件列表为空，则将筛选条件重置为全部
                    currentFilterList = allList
                    filterTypeList.forEach {
                        it.isSelected = it.enumFilterType == EnumFilterType.ALL
                    }
                    currentFilterType = FilterType.createDefault()
                } else {
                    // 筛选条件不变，更新段落数
                    currentFilterType.count = currentFilterList.size
                }
                // The adapter receives copies of the bucket's references, so later bucket clears
                // leave its nodes intact.
                xxBookshelfListAdapter?.nodes?.clear()
                xxBookshelfListAdapter?.nodes?.addAll(currentFilterList)
                notifyBookshelfListChanged()

            }

            // This runs after any fallback to ALL, so the label shows the plain filter text
            // instead of an old count.
            changeLlFilterTypeUi(currentFilterType)
        }
    }

    private fun clearAndAddBookMarkList() {
        // allList is a snapshot of the adapter's nodes. When the adapter is null, it ends up
        // empty.
        allList.clear()
        xxBookshelfListAdapter?.nodes?.let {
            allList.addAll(it)
        }

    }


    /**
     * 设置布局
     */
    private fun createLayoutManager(displayMode: DisplayMode): GridLayoutManager {
        if (displayMode == DisplayMode.LIST) {
            return GridLayoutManager(requireContext(), 1)
        }
        // The grid has three spans. Rows from XXInternalBookListAdapter, or rows of view type 6,
        // take all 3 spans; every other item takes one cell.
        val gridLayoutManager = GridLayoutManager(requireContext(), 3)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val isInternalAdapter = contactAdapter?.run {
                    getAdapterByItemPosition(this, position)
                } is XXInternalBookListAdapter
                val isFlvAdapter = contactAdapter?.run {
                    getAdapterByItemPosition(this, position)
                }?.let {
                    it.getItemViewType(position) == 6
                } ?: false
                return if (isInternalAdapter || isFlvAdapter) 3 else 1
            }
        }
        return gridLayoutManager
    }

    private fun executeFilterAnimator(last: Boolean) {
        ivFilterType?.let { filterType ->
            val animator = if (last) {
                // When last is true, the arrow turns 0→180; otherwise it turns back 180→0, over
                // 250 ms.
                ObjectAnimator.ofFloat(filterType, "rotation", 0f, 180f)
            } else {
                ObjectAnimator.ofFloat(filterType, "rotation", 180f, 0f)
            }
            animator.duration = 250
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    filterAnimating = true

                }

                override fun onAnimationCancel(animation: Animator?) {
                    filterAnimating = false

                }

                override fun onAnimationEnd(animation: Animator?) {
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
     * The block runs only outside younger mode. A null block does nothing.
     */
    private fun checkYoungerModeAndAction(block: (() -> Unit)? = null) {
        // 非青少年模式下才执行
        if (!isYoungerMode()) {
            block?.invoke()
        }
    }

    private fun checkYoungerModeAndSetVisibility(view: View?) {
        if (isYoungerMode()) {
            view?.visibility = View.GONE
        } else {
            view?.visibility = View.VISIBLE
        }
    }


    private var contactAdapter: ConcatAdapter? = null
    private var rvFilterType: RecyclerView? = null
    private var ivFilterType: ImageView? = null
    private var tvFilterType: TextView? = null


    /**
     * 切换排序方式
     */
    private fun changeSortMode(sortType: SortBy, needSave: Boolean) {
        Logger.i("XXBookShelfFragment", "SortBy = $sortType", true)
        // The sort type is published before the adapter resorts. Setting LiveData.value must
        // happen on the main thread.
        LiveDataBus.getInstance().getChannel(
            "xx_bookshelf_sort_type",
            SortBy::class.java
        ).value = sortType
        curSortMode = sortType
        xxBookshelfListAdapter?.sortBy = sortType
        xxBookshelfListAdapter?.sortNodes()
        notifyBookshelfListChanged()

        // 保存当前的排序方式
        if (needSave) XXBookShelfConfig.saveSortType(sortType.value)

        // With the filter panel expanded, filtering runs again so the filtered list follows the
        // new order.
        if (filterExpandStatus) {
            autoFilterAfterSortTypeChanged()
        }
    }


    /**
     * 批量删除书籍
     */
    private fun deleteBkdBookshelf() {
        // This runs as a ReaderDBTask. A category expands into its marks; every other node is cast
        // to Mark, and a node of any other type throws ClassCastException.
        ReaderTaskHandler.getInstance().addTask(object : ReaderDBTask() {
            override fun run() {
                super.run()
                val resultList = mutableListOf<Mark>()
                bkdBookList.forEach {
                    if (it is BookShelfBookCategory) {
                        val markList = it.getMarkList()
                        resultList.addAll(markList)
                    } else {
                        resultList.add(it as Mark)
                    }
                }
                BookmarkHandle.getInstance().deleteMarks(resultList)
                BookmarkHandle.getInstance().clearMarkData(resultList)
                bkdBookList.clear()

            }
        })

    }


    /**
     * 检查移入分组的数量是否超过10000本
     */
    private fun checkMaxAddNumber(currentNumber: Int): Boolean {
        // 10000 is still allowed. 10001 shows the toast and returns true.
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
        // The category is removed from both the adapter and allList, so a later recount cannot
        // bring it back. A null category leaves allList untouched.
        xxBookshelfListAdapter?.removeNodeById(category)

        category?.run {
            allList.remove(this)
        }
    }

    /**
     * 取消批量选中
     */
    private fun clearSelectStatus() {
        // Every selection count is reset and the nodes are resorted, then the edit header and
        // footer are refreshed.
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
        Logger.i("XXBookShelfFragment", "[doUpdateListNode] invoked.", true)
        // Locking on the fragment instance serializes concurrent moves into categories.
        synchronized(this) {
            // 处理散本数据逻辑
            if (BookShelfNodeHandler.getInstance().updateMarkSortIndex(
                    selectedBooks, 0
                ) && BookmarkHandle.getInstance()
                    .updateMarksCategory(selectedBooks, dstCategoryId)
            ) {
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
            selectedCategory?.forEach {
                val selectedBooks = it.getMarkList()
                // Here the category is updated before the sort index, the reverse of the
                // loose-book order.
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
                // The source category node is removed even when its marks are null or the database
                // update failed.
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
        Logger.e("XXBookShelfFragment", "deleteBookAndCategory", true)
        if (deletedCategory == null) {
            Logger.e(
                "XXBookShelfFragment", "[deleteBookAndCategory] failed.", true
            )
            return
        }

        val deletedCategoryArray = arrayListOf<BookShelfBookCategory>()
        deletedCategoryArray.add(deletedCategory)
        val deletedLiveData = getBookshelfViewModel().deleteCategories(deletedCategoryArray)
        // The result is observed with the activity as lifecycle owner. Only true counts as
        // success; false or null shows the failure toast.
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
}
