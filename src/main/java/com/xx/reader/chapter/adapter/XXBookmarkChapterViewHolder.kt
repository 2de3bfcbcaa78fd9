/*
 * Shows a chapter-name row in the bookmark list: bind writes the model's chapterName into one
 * TextView, which is left blank when the model or the name is null.
 */
package com.xx.reader.chapter.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.R
import com.xx.reader.api.bean.BookMarkModel

class XXBookmarkChapterViewHolder(private val context: Context, view: View) : RecyclerView.ViewHolder(view) {

    /**
     * 章节名称
     */
    private val chapterNameView = view.findViewById<TextView>(R.id.tv_chapter_name)

    fun bind(model: BookMarkModel?) {
        chapterNameView.text = model?.chapterName
    }
}
