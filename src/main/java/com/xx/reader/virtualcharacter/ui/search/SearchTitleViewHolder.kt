/*
 * Holds the header row of the search results and writes the given count text into its count view;
 * null clears the text.
 */
package com.xx.reader.virtualcharacter.ui.search

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.virtualcharacter.R

class SearchTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var countView: TextView? = null

    init {
        countView = view.findViewById(R.id.vc_search_result_count)
    }
    
    fun bindCount(count: String?) {
        countView?.text = count
    }
}
