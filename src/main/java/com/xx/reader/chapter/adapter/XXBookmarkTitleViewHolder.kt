/*
 * Shows a title row in the bookmark list: bind writes the model's content into the title TextView,
 * which is left blank when the model or the content is null.
 */
package com.xx.reader.chapter.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.R
import com.xx.reader.api.bean.BookMarkModel

class XXBookmarkTitleViewHolder(private val context: Context, view: View) : RecyclerView.ViewHolder(view) {

    /**
     * 书签标题
     */
    private val titleView = view.findViewById<TextView>(R.id.tv_bookmark_title)

    fun bind(model: BookMarkModel?) {
        titleView.text = model?.content
    }
}
