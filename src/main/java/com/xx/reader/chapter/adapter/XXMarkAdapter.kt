/*
 * Feeds a RecyclerView from a list of MarkListModel rows that are either marks (type 0) or chapter
 * headings (any other type). Mark holders receive the delete and position listeners that are
 * current when they are created, so a listener set later misses existing holders. setMarks keeps
 * the caller's list reference and does not notify. A null list gives zero rows.
 */
package com.xx.reader.chapter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.R
import com.xx.reader.chapter.MarkListModel
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.entity.BaseBookMark

class XXMarkAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_MARK = 0
        private const val TYPE_TITLE = 1
    }

    // 回调
    private var positionClickListener: ((QTextPosition) -> Unit)? = null
    private var deleteListener: ((BaseBookMark?) -> Unit)? = null

    // 数据源
    private var marks: List<MarkListModel>? = null

    fun setMarks(data: List<MarkListModel>?) {
        marks = data
    }

    fun setOnPositionClickListener(listener: ((QTextPosition) -> Unit)?) {
        this.positionClickListener = listener
    }

    fun setOnDeleteListener(listener: ((BaseBookMark?) -> Unit)?) {
        this.deleteListener = listener
    }

    override fun getItemCount(): Int {
        return marks?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // Only type 0 counts as a mark. A null row also falls to TYPE_TITLE, because null == 0 is
        // false.
        return if (marks?.get(position)?.type == 0) TYPE_MARK else TYPE_TITLE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_MARK) {
            (holder as XXMarkViewHolder).bind(marks?.get(position))
        } else {
            (holder as XXMarkChapterViewHolder).bind(marks?.get(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than TYPE_TITLE builds a mark holder, which matches the two-way
        // split in getItemViewType.
        return if (viewType == TYPE_TITLE) {
            XXMarkChapterViewHolder(context, LayoutInflater.from(parent.context).inflate(R.layout.mark_chapter_name_item, parent, false))
        } else {
            XXMarkViewHolder(context, LayoutInflater.from(parent.context).inflate(R.layout.mark_item, parent, false), deleteListener, positionClickListener)
        }
    }
}
