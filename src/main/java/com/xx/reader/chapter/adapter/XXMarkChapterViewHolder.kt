/*
 * Shows a chapter-heading row in the mark list: bind writes markChapterTitle into one TextView,
 * which is left blank when the model or the title is null.
 */
package com.xx.reader.chapter.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.R
import com.xx.reader.chapter.MarkListModel

class XXMarkChapterViewHolder(private val context: Context, view: View) : RecyclerView.ViewHolder(view) {

    /**
     * 章节名称
     */
    private val chapterNameView = view.findViewById<TextView>(R.id.tv_chapter_name)

    fun bind(model: MarkListModel?) {
        chapterNameView.text = model?.markChapterTitle
    }
}
