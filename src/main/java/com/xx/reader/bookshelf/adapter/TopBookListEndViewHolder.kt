/*
 * Holds the trailing end item that TopBookListAdapter creates; no data is bound to it.
 */
package com.xx.reader.bookshelf.adapter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class TopBookListEndViewHolder(private val context: Context, view: View) :
    RecyclerView.ViewHolder(view)
