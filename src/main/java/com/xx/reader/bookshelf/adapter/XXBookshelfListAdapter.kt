/*
 * RecyclerView adapter for the bookshelf: it shows top-level nodes (single books as Mark, folders
 * as BookShelfBookCategory) as list or grid rows, with one empty-state row when there are no nodes
 * and an optional footer row after the last node. All data sits in _nodes. The synchronized
 * mutators add, remove and re-sort it, but none of the methods here notifies the RecyclerView, so
 * callers must do that. getItemViewType derives each row's type from list emptiness, position,
 * displayMode and node class. onCreateViewHolder picks the holder class from displayMode, and
 * onBindViewHolder casts the holder to match that type.
 */
package com.xx.reader.bookshelf.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.bookshelf.BookShelfComparators
import com.xx.reader.bookshelf.DisplayMode
import com.xx.reader.bookshelf.SortBy
import com.xx.reader.bookshelf.api.OnBookshelfNodeClickListener
import com.xx.reader.bookshelf.api.OnEditClickListener
import com.xx.reader.bookshelf.db.BookShelfNodeHandler
import com.xx.reader.bookshelf.holder.BookshelfGridViewHolder
import com.xx.reader.bookshelf.holder.BookshelfListViewHolder
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.BookShelfBookCategory
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.Mark
import java.util.Collections

/**
 * @describe 书架上的列表适配器
 * 展示模式
 * 1. 列表
 * 2. 表格
 *
 * 排序方式
 * 1. 最近阅读
 * 2. 最近更新
 */
class XXBookshelfListAdapter(private val context: Context, private var hasFooter: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * List and grid use separate type values, footers included, so a holder inflated in one
     * display mode is never handed back for a row of the other mode.
     */
    companion object {
        /**
         * 空状态 - 没有图书
         */
        const val VIEW_TYPE_EMPTY_BS = 6

        /**
         * 书籍列表
         */
        const val VIEW_TYPE_BOOK_LIST = 0

        /**
         * 书籍表格
         */
        const val VIEW_TYPE_BOOK_GRID = 1

        /**
         * 分类列表
         */
        const val VIEW_TYPE_CATEGORY_LIST = 2

        /**
         * 分类表格
         */
        const val VIEW_TYPE_CATEGORY_GRID = 3

        /**
         * 书架列表底的 footer view
         */
        const val VIEW_TYPE_LIST_FOOTER = 4

        /**
         * 书架表格底的 footer view
         */
        const val VIEW_TYPE_GRID_FOOTER = 5
    }

    /**
     * 是否处于编辑模式
     */
    var editMode = false

    /**
     * 有多少本书
     */
    var bookCount = 0

    /**
     * 选中了多少？
     */
    var selectedCount = 0

    /**
     * 节点点击事件
     */
    var nodeClickListener: OnBookshelfNodeClickListener? = null

    /**
     * 编辑按钮事件
     */
    var editClickListener: OnEditClickListener? = null


    /**
     * Holds only top-level nodes; the books inside a category live in that category's own
     * markList.
     */
    private val _nodes: MutableList<BookShelfNode> = ArrayList()

    /**
     * Returns the backing list itself, so edits made through it bypass the synchronized methods
     * and the re-sorting.
     */
    val nodes: MutableList<BookShelfNode>
        get() = _nodes

    /**
     * 展示模式
     */
    var displayMode = DisplayMode.LIST

    /**
     * 排序方式
     */
    var sortBy = SortBy.LATEST_READ

    val extraNodes: MutableList<BookShelfNode> = ArrayList()

    /**
     * Appends at the end without sorting; call sortNodes afterwards if order matters.
     */
    @Synchronized
    fun addCategory(category: BookShelfBookCategory) {
        _nodes.add(category)
    }

    /**
     * Skips a null list and null entries and keeps the input order, e.g. [a, null, b] appends a
     * then b.
     */
    @Synchronized
    fun addMarks(marks: List<Mark?>?) {
        if (marks != null) {
            for (mark in marks) {
                if (mark != null) {
                    _nodes.add(mark)
                }
            }
        }
    }

    /**
     * Removes by equality at top level only, then asks the handler to delete the node even if it
     * was not in the list.
     */
    @Synchronized
    fun removeNode(node: BookShelfNode?) {
        _nodes.remove(node)
        BookShelfNodeHandler.getInstance().deleteNode(node)
    }

    /**
     * Finds the first match and stops. Inside a category a book matches on id alone, while a
     * top-level book must match both id and type. The list is re-sorted afterwards whether or not
     * anything was removed.
     */
    @Synchronized
    fun removeMark(node: Mark?) {
        Logger.i("XXBookshelfListAdapter", "current thread = " + Thread.currentThread().name)
        if (node != null && _nodes.size > 0) {
            var isRemove = false
            for (bookShelfNode in _nodes) {
                if (bookShelfNode.isCategory()) {
                    val category: BookShelfBookCategory = bookShelfNode as BookShelfBookCategory
                    val iterator = category.markList.iterator()
                    while (iterator.hasNext()) {
                        val mark = iterator.next()
                        if (mark.id == node.id) {
                            // The iterator's own remove is needed here; removing from markList
                            // directly would break the iteration.
                            iterator.remove()
                            isRemove = true
                            break
                        }
                    }
                } else {
                    val mk = bookShelfNode as Mark
                    if (mk.id == node.id && mk.type == node.type) {
                        // Removing from _nodes inside its for-each only works because the loop is
                        // left at once; iterating further would throw
                        // ConcurrentModificationException.
                        _nodes.remove(mk)
                        isRemove = true
                        break
                    }
                }
                // The break inside the category loop only ends the while over markList, so this
                // flag ends the outer scan over _nodes.
                if (isRemove) {
                    break
                }
            }
            sortNodes()
        }
    }

    /**
     * Matches on id alone and only among top-level nodes, removing the first hit. The handler
     * delete runs even when node is null or the list is empty.
     */
    @Synchronized
    fun removeNodeById(node: BookShelfNode?) {
        if (node != null && _nodes.size > 0) {
            var iterator = _nodes.iterator()
            while (iterator.hasNext()) {
                val _node = iterator.next()
                if (node.id == _node.id) {
                    iterator.remove()
                    break
                }
            }
            sortNodes()
        }

        BookShelfNodeHandler.getInstance().deleteNode(node)
    }


    /**
     * Sorts the top level with the comparator for sortBy, then has each category sort its own
     * contents. Any sortBy other than these two leaves the order unchanged. Unlike the mutators,
     * this method is not synchronized.
     */
    fun sortNodes() {
        if (sortBy == SortBy.LATEST_READ) {
            Collections.sort(_nodes, BookShelfComparators.byLastReadTime)
            for (node in _nodes) {
                if (node is BookShelfBookCategory) {
                    node.doSort()
                }
            }
        } else if (sortBy == SortBy.LATEST_UPDATE) {
            Collections.sort(_nodes, BookShelfComparators.byLastUpdateTime)
            for (node in _nodes) {
                if (node is BookShelfBookCategory) {
                    node.doSort()
                }
            }
        }
    }

    /**
     * Looks nodes up by id rather than by equality, so another instance with the same id is still
     * found. Returns -1 for null or no match.
     */
    @Synchronized
    fun indexOfNode(node: BookShelfNode?): Int {
        if (node == null) {
            return -1
        }

        val node2 = _nodes.firstOrNull { it.id == node.id }
        return node2?.let { _nodes.indexOf(it) } ?: -1
    }

    /**
     * Returns a new list of the categories in their current order, so changing it leaves _nodes
     * untouched.
     */
    @Synchronized
    fun getCategories(): List<BookShelfBookCategory?> {
        val categories: MutableList<BookShelfBookCategory?> = ArrayList()
        for (node in _nodes) {
            if (node is BookShelfBookCategory) {
                categories.add(node)
            }
        }
        return categories
    }


    /**
     * Read and written by getItemCount; changing it alters the row count, so the RecyclerView
     * needs notifying.
     */
    var hasFooter_: Boolean
        get() = hasFooter
        set(hasFooter) {
            this.hasFooter = hasFooter
        }

    /**
     * E.g. 3 nodes with a footer give 4 rows. With no nodes there is exactly 1 row, the empty
     * state, and no footer.
     */
    override fun getItemCount(): Int {
        if (_nodes.isNotEmpty()) {
            var size = _nodes.size
            if (hasFooter_) {
                size++
            }
            return size
        } else {
            return 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (_nodes.isEmpty()) {
            return VIEW_TYPE_EMPTY_BS
        }

        // Position equals _nodes.size only when getItemCount added the footer row.
        if (position == _nodes.size) {
            return if (this.displayMode == DisplayMode.LIST) {
                VIEW_TYPE_LIST_FOOTER
            } else {
                VIEW_TYPE_GRID_FOOTER
            }
        }

        // Any node that is not a Mark is treated as a category.
        val node = _nodes.getOrNull(position)
        if (this.displayMode == DisplayMode.LIST) {
            return if (node is Mark) {
                VIEW_TYPE_BOOK_LIST
            } else {
                VIEW_TYPE_CATEGORY_LIST
            }
        } else {
            return if (node is Mark) {
                VIEW_TYPE_BOOK_GRID
            } else {
                VIEW_TYPE_CATEGORY_GRID
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is recomputed from the current data rather than read from the holder, so data
        // must not change between creating and binding the holder.
        val viewType = getItemViewType(position)
        if (VIEW_TYPE_EMPTY_BS == viewType) {
            val emptyVH: EmptyBookshelfViewHolder = holder as EmptyBookshelfViewHolder
            // The listener is replaced on every bind. context must be an Activity, or the cast
            // fails when the button is tapped.
            emptyVH.goBookstoreView.setOnClickListener { v: View? ->
                URLCenter.excuteURL(
                    context as Activity,
                    "unitexxreader://nativepage/feed/recommend"
                )
                EventTrackAgent.onClick(v)
            }

            StatisticsBinder.bindStatistical(
                emptyVH.goBookstoreView,
                AppStaticButtonStat("to_find_book", null, null)
            )
        } else if (VIEW_TYPE_BOOK_LIST == viewType || VIEW_TYPE_CATEGORY_LIST == viewType) {
            val listHolder: BookshelfListViewHolder = holder as BookshelfListViewHolder
            listHolder.setOnNodeClickListener(nodeClickListener)
            listHolder.setOnEditClickListener(editClickListener)
            // The holder receives the type so one class can draw both books and categories, and
            // editMode so it can show selection state.
            listHolder.bindData(viewType, _nodes.getOrNull(position), editMode)
        } else if (VIEW_TYPE_LIST_FOOTER == viewType) {
            val footer: BookshelfListViewHolder = holder as BookshelfListViewHolder
            footer.setOnNodeClickListener(nodeClickListener)
            // Footers have no node, so null is passed and no edit listener is set.
            footer.bindData(viewType, null, editMode)
        } else if (VIEW_TYPE_GRID_FOOTER == viewType) {
            val footer: BookshelfGridViewHolder = holder as BookshelfGridViewHolder
            footer.setNodeClickListener(nodeClickListener)
            footer.bind(viewType, null, editMode)
        } else {
            // Reached only for VIEW_TYPE_BOOK_GRID and VIEW_TYPE_CATEGORY_GRID.
            val gridHolder: BookshelfGridViewHolder = holder as BookshelfGridViewHolder
            gridHolder.setNodeClickListener(nodeClickListener)
            gridHolder.setEditClickListener(editClickListener)
            gridHolder.bind(viewType, _nodes.getOrNull(position), editMode)
        }
    }

    /**
     * Apart from the empty state, the holder class follows the current displayMode rather than
     * viewType, so list mode serves books, categories and the list footer with one holder class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (VIEW_TYPE_EMPTY_BS == viewType) {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.bs_item_empty_bookshelf_list_layout, parent, false)
            return EmptyBookshelfViewHolder(view)
        } else {
            if (this.displayMode == DisplayMode.LIST) {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.bs_item_bookshelf_list_layout, parent, false)
                return BookshelfListViewHolder(context, view)
            } else {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.bs_item_bookshelf_grid_list_layout, parent, false)
                return BookshelfGridViewHolder(context, view)
            }
        }
    }

    class EmptyBookshelfViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The layout must contain tv_go_bookstore; otherwise creating the holder fails right away.
         */
        val goBookstoreView: TextView = view.findViewById<TextView>(R.id.tv_go_bookstore)!!
    }

}
