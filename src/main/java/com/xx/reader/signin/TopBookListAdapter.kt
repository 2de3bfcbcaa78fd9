/*
 * Adapter showing the book list followed by one fixed end row. The count is the list size plus
 * one, and the view type is chosen by position. Only book rows are bound to a model. The list
 * starts empty and is returned by getBookList.
 */
package com.xx.reader.signin

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.xx.reader.R
import com.xx.reader.bookshelf.model.TopBookListModel

class TopBookListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder> () {
    private var bookList: List<TopBookListModel> = ArrayList()

    companion object{
        private const val LIST_ITEM = 0
        private const val LIST_END_ITEM = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == LIST_END_ITEM){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.top_booklist_end_item, parent, false)
            TopBookListEndViewHolder(context, view)
        }else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.top_booklist_item, parent, false)
            TopBookListViewHolder(context, view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The end row needs no data. The cast relies on onCreateViewHolder creating a
        // TopBookListViewHolder for every LIST_ITEM position.
        if(getItemViewType(position) == LIST_ITEM){
            val viewHolder = holder as TopBookListViewHolder
            val model = bookList[position]
            model?.let {
                viewHolder.bind(it, position)
            }
        }

    }

    override fun getItemCount(): Int {
        return bookList.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 books, positions 0–2 are book rows and position 3 is the end row. An empty list
        // shows only the end row.
        return if(position == bookList.size){
            LIST_END_ITEM
        }else{
            LIST_ITEM
        }
    }

    fun getBookList() = bookList
}
