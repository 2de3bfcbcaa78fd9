/*
 * Fills the recommendation row from a list of AudioRecBook: bindData sets the title and rebuilds
 * the row, inflating one item per book with its name and cover. An item tap opens a detail screen
 * through JumpActivityUtil. setClickListener wires only the change entry, and setVisibility
 * toggles the whole part.
 */
package com.qq.reader.audio.player

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qq.reader.common.utils.JumpActivityUtil
import com.xx.reader.R
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * The audio player screen's recommendations (the view `layout_book_recommend`): a title, a
 * "change" entry (`ll_more`) and a row of books; a book opens its detail (a recording's audio
 * detail, else the book's).
 */
class RecBookView(private val root: View) {

    private val title: TextView = root.findViewById(R.id.tv_rec_title)
    private val books: LinearLayout = root.findViewById(R.id.ll_rec_books)

    fun setClickListener(listener: View.OnClickListener) {
        root.findViewById<View>(R.id.ll_more).setOnClickListener(listener)
    }

    fun setVisibility(visibility: Int) {
        root.visibility = visibility
    }

    fun bindData(list: MutableList<AudioRecBook>, titleText: String) {
        title.text = titleText
        // Old items go first, so a rebind replaces the row; an empty list leaves only the title.
        books.removeAllViews()
        val inflater = LayoutInflater.from(root.context)
        list.forEach { book ->
            val item = inflater.inflate(R.layout.audio_rec_book_item, books, false)
            item.findViewById<TextView>(R.id.tv_rec_book_name).text = book.title
            YWImageLoader.loadImage(item.findViewById<ImageView>(R.id.iv_rec_book_cover), book.cover)
            item.setOnClickListener {
                // A context that is not an Activity makes the tap do nothing.
                val activity = root.context as? Activity ?: return@setOnClickListener
                if (book.isReal) {
                    JumpActivityUtil.goAudioBookDetail(activity, book.id, null, null, null)
                } else {
                    JumpActivityUtil.openBookDetail(activity, book.id, null, null, null)
                }
            }
            books.addView(item)
        }
    }
}
