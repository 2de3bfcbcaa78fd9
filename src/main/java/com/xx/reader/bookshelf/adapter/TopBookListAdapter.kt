/*
 * Lists TopBookListModel entries followed by one trailing end item, so the count is always
 * models.size + 1. The end item appears even when the list is empty. getModels returns the live
 * backing list, so callers change it in place and must notify the adapter themselves.
 */
package com.xx.reader.bookshelf.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.TopBookListModel

import java.util.ArrayList

class TopBookListAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var models: MutableList<TopBookListModel> = ArrayList()

    fun getModels(): MutableList<TopBookListModel> = models

    override fun getItemCount(): Int {
        // The extra slot is the end item.
        return models.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            // Only the position just past the last model is type 1; every earlier position is type
            // 0.
            models.size -> {
                1
            }

            else -> {
                0
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                val viewHolder = holder as TopBookListViewHolder
                // Type 0 occurs only for positions below models.size, so this index stays in
                // range.
                models[position]?.apply {
                    viewHolder.bind(this, position)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        // Type 1 inflates the end layout; any other type gets a book list row.
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.top_booklist_end_item, parent, false
                )
                TopBookListEndViewHolder(context, view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.top_booklist_item, parent, false
                )
                TopBookListViewHolder(context, view)
            }
        }
    }

    companion object
}
