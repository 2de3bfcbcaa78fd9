/*
 * Feeds a RecyclerView from a mutable list of BookMarkModel rows, and each row's numeric type
 * picks one of four holders: title, progress, bookmark or chapter name. onCreateViewHolder reads
 * the listener fields at the moment a holder is built, so listeners set afterwards do not reach
 * holders already created. getBookMarks returns the backing list itself, so edits through it
 * change the rows, and nothing here calls notify.
 */
package com.xx.reader.chapter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.R
import com.xx.reader.api.bean.BookMarkModel

class XXBookMarkAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The values equal the model's type numbers 0 to 2, so getItemViewType passes those through
     * unchanged and sends every other number to 3.
     */
    companion object {
        private const val TYPE_BOOKMARK = 2
        private const val TYPE_PROGRESS = 1
        private const val TYPE_TITLE = 0
        private const val TYPE_CHAPTER = 3
    }

    // 回调
    private var itemClickListener: ((BookMarkModel?) -> Unit)? = null
    /**
     * These are handed to holders in onCreateViewHolder and are not read again when a row is
     * bound.
     */
    private var deleteListener: ((BookMarkModel?) -> Unit)? = null
    private var progressClickListener: ((BookMarkModel?) -> Unit)? = null

    // 数据源
    private var bookMarks: MutableList<BookMarkModel> = ArrayList()

    fun getBookMarks(): MutableList<BookMarkModel> {
        return bookMarks
    }

    fun setOnItemClickListener(listener: ((BookMarkModel?) -> Unit)?) {
        this.itemClickListener = listener
    }

    fun setOnDeleteListener(listener: ((BookMarkModel?) -> Unit)?) {
        this.deleteListener = listener
    }

    fun setOnProgressClickListener(listener: ((BookMarkModel?) -> Unit)?) {
        this.progressClickListener = listener
    }

    override fun getItemCount(): Int {
        return bookMarks.size
    }

    /**
     * Any type other than 0, 1 or 2, for example 5 or -1, falls to TYPE_CHAPTER and is shown as a
     * chapter-name row.
     */
    override fun getItemViewType(position: Int): Int {
        return when(bookMarks[position].type) {
            0 -> TYPE_TITLE
            1 -> TYPE_PROGRESS
            2 -> TYPE_BOOKMARK
            else -> TYPE_CHAPTER
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast relies on onCreateViewHolder having built the matching holder for the same
        // view type. Changing one mapping without the other throws ClassCastException.
        when(getItemViewType(position)) {
            TYPE_TITLE -> (holder as XXBookmarkTitleViewHolder).bind(bookMarks[position])
            TYPE_PROGRESS -> (holder as XXProgressViewHolder).bind(bookMarks[position])
            TYPE_BOOKMARK -> (holder as XXBookmarkViewHolder).bind(bookMarks[position])
            else -> (holder as XXBookmarkChapterViewHolder).bind(bookMarks[position])
        }
    }

    /**
     * attachToRoot is false so that RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            TYPE_TITLE -> XXBookmarkTitleViewHolder(context, LayoutInflater.from(parent.context).inflate(R.layout.bookmark_title_item, parent, false))
            TYPE_PROGRESS -> XXProgressViewHolder(context, LayoutInflater.from(parent.context).inflate(R.layout.bookmark_progress_item, parent, false), progressClickListener)
            TYPE_BOOKMARK -> XXBookmarkViewHolder(context, LayoutInflater.from(parent.context).inflate(R.layout.bookmark_item, parent, false), deleteListener, itemClickListener)
            else -> XXBookmarkChapterViewHolder(context, LayoutInflater.from(parent.context).inflate(R.layout.bookmark_chapter_name_item, parent, false))
        }
    }
}
