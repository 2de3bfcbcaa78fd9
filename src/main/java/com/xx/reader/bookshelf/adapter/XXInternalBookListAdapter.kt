/*
 * Adapter for the shelf's built-in books. When hidden is set it shows one collapsed row. Otherwise
 * it shows a title row followed by one row per book, and nothing at all when there are no books.
 * Because the title occupies position 0, every book row sits one position after its index in
 * books. Changing books or hidden has no visible effect until the caller notifies the adapter.
 */
package com.xx.reader.bookshelf.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.bookshelf.api.OnInternalClickListener
import com.xx.reader.bookshelf.holder.InterBookHidenViewHolder
import com.xx.reader.bookshelf.holder.InterBookListViewHolder
import com.xx.reader.bookshelf.holder.InterBookTitleViewHolder
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.InternalBook

/**
 * @describe 内置书在书架的适配器
 *
 * 1. 有title
 * 2. 有隐藏view
 */
class XXInternalBookListAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These values only have to differ from each other within this adapter.
     */
    companion object {
        /**
         * 标题view
         */
        private const val VIEW_TYPE_TITLE = 1000

        /**
         * 书籍列表
         */
        private const val VIEW_TYPE_BOOK_LIST = 1001

        /**
         * 隐藏状态的view
         */
        private const val VIEW_TYPE_HIDEN = 1002
    }


    /**
     * A plain mutable list that callers fill directly; position p shows books[p - 1].
     */
    val books: MutableList<InternalBook> = ArrayList()

    /**
     * 是否隐藏起来
     */
    var hidden: Boolean = false

    /**
     * 内置书点击事件
     */
    var internalClickListener: OnInternalClickListener? = null

    /**
     * E.g. 3 books give 4 rows (title plus 3). hidden gives 1 row however many books there are. An
     * empty, unhidden list gives 0 rows, with no title.
     */
    override fun getItemCount(): Int {
        if (hidden) {
            return 1
        }

        return if (books.isEmpty()) 0 else 1 + books.size
    }

    override fun getItemViewType(position: Int): Int {
        if (hidden) {
            return VIEW_TYPE_HIDEN
        }

        // Only position 0 is the title; every later position is a book.
        if (position == 0) {
            return VIEW_TYPE_TITLE
        }
        return VIEW_TYPE_BOOK_LIST
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (VIEW_TYPE_HIDEN == viewType) {
            val emptyVH: InterBookHidenViewHolder = holder as InterBookHidenViewHolder
            emptyVH.bind()
        } else if (VIEW_TYPE_TITLE == viewType) {
            val gridHolder: InterBookTitleViewHolder = holder as InterBookTitleViewHolder
            gridHolder.bind()
        } else {
            val listHolder: InterBookListViewHolder = holder as InterBookListViewHolder
            listHolder.setClickListener(internalClickListener)
            // Subtracting 1 skips the title. getOrNull passes null instead of throwing if books
            // shrank without a notify.
            listHolder.bind(books.getOrNull(position - 1))
        }
    }

    /**
     * Each view type has its own layout and holder class, so the casts in onBindViewHolder hold.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (VIEW_TYPE_HIDEN == viewType) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.bs_internal_book_hiden_layout, parent, false)
            return InterBookHidenViewHolder(context, view)
        } else if (VIEW_TYPE_TITLE == viewType) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.bs_internal_book_title_layout, parent, false)
            return InterBookTitleViewHolder(context, view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.bs_internal_book_list_layout, parent, false)
            return InterBookListViewHolder(context, view)
        }
    }
}
