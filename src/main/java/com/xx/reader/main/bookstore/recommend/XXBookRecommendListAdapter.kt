/*
 * Lists recommended books with one footer row after them, and shows nothing at all while the list
 * is null. setBookList only stores the reference, so callers must notify the adapter afterwards.
 * The view type decides which holder is inflated, and onBindViewHolder binds only book rows.
 */
package com.xx.reader.main.bookstore.recommend

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.R
import com.xx.reader.main.bookstore.bean.BookInfoBean

class XXBookRecommendListAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>()  {
    companion object {
        private const val BOOK_TYPE = 0
        private const val END_TYPE = 1
    }

    private var bookList: List<BookInfoBean>? = null

    fun setBookList(list: List<BookInfoBean>?) {
        bookList = list
    }

    override fun getItemCount(): Int {
        // 4 books give 5 items; an empty list gives 1 item, the footer alone; a null list gives 0.
        return if (bookList == null) 0 else bookList!!.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // The position just past the last book is the footer: with 4 books, position 4.
        return if (bookList != null && position == bookList!!.size) END_TYPE else BOOK_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            END_TYPE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recommend_book_end_item, parent, false)
                XXBookRecommendEndHolder(context, view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.recommend_book_item, parent, false)
                XXBookRecommendListHolder(context, view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        if (type == BOOK_TYPE) {
            // The footer never reaches here, so the index is always a book; a list cleared to null
            // makes this return.
            val item = bookList?.get(position) ?: return
            // The cast holds because BOOK_TYPE rows are always created as
            // XXBookRecommendListHolder.
            val h = holder as XXBookRecommendListHolder
            h.bind(item)
        }

    }
}
