/*
 * Holds the catalogue state passed to the constructor and renders it in refresh, which turns each
 * element into one text row of a fresh ArrayAdapter and scrolls to the playing chapter. refresh
 * runs from onCreateView and after notifyDataChanged; before the view exists it returns at once,
 * so data pushed early waits in the fields until creation. A row tap hands the raw element to the
 * click listener and closes the dialog, and collect reports the id given to setId.
 */
package com.qq.reader.audio.player

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.qq.reader.audio.AudioChapterInfo
import com.qq.reader.view.BaseDialogFragment
import com.xx.reader.R

/**
 * The audio player's catalogue, from the bottom: the length line ("完结共120章") and the chapters of
 * the list (of list type [chapterListType]: 1 the text book's chapters, 2 the recording's
 * episodes), the one playing ([current]) marked, bought ones (a whole-book purchase, or the ids of
 * bought chapters) and free ones told; a tap plays the chapter. New data pushed in keeps what it
 * leaves null.
 */
class ChapterListDialog(private val bid: String, private var chapterList: List<Any>?, private var chapterListType: Int?,
                        private var hasMoreBook: Boolean, private var current: AudioChapterInfo?,
                        private var paidWholeBook: Boolean?, private var payedChapterIds: List<Int>?,
                        private var bookLength: String) : BaseDialogFragment() {

    interface OnChapterClickListener {
        fun onChapterClick(chapter: Any)
    }

    /** The id played, for the dialog's statistics. */
    private var audioId: String = ""
    private var listener: OnChapterClickListener? = null
    private var listView: ListView? = null
    private var lengthView: TextView? = null

    init {
        // Set at construction so the dialog opens from the bottom.
        gravity = Gravity.BOTTOM
    }

    fun setId(id: String) {
        audioId = id
    }

    fun setOnChapterClickListener(listener: OnChapterClickListener) {
        this.listener = listener
    }

    fun notifyDataChanged(chapterList: List<Any>?, chapterListType: Int?, hasMoreBook: Boolean, current: AudioChapterInfo?,
                          paidWholeBook: Boolean?, payedChapterIds: List<Int>?, bookLength: String) {
        chapterList?.let { this.chapterList = it }
        chapterListType?.let { this.chapterListType = it }
        // Unlike the nullable arguments, hasMoreBook and bookLength are always replaced.
        this.hasMoreBook = hasMoreBook
        current?.let { this.current = it }
        paidWholeBook?.let { this.paidWholeBook = it }
        payedChapterIds?.let { this.payedChapterIds = it }
        this.bookLength = bookLength
        refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.audio_chapter_list_dialog, container, false)
        lengthView = view.findViewById(R.id.tv_chapter_count)
        listView = view.findViewById<ListView>(R.id.lv_chapters).apply {
            setOnItemClickListener { _, _, position, _ ->
                chapterList?.getOrNull(position)?.let { listener?.onChapterClick(it) }
                dismissAllowingStateLoss()
            }
        }
        refresh()
        return view
    }

    override fun collect(dataSet: com.qq.reader.statistics.data.DataSet) {
        dataSet.put("pdid", audioId)
    }

    private fun refresh() {
        // No list view means onCreateView has not run yet; it calls refresh itself.
        val list = listView ?: return
        lengthView?.text = bookLength
        val rows = chapterList.orEmpty().map { chapter ->
            val info = chapter as? AudioChapterInfo
            val mark = when {
                info == null -> ""
                info.id == current?.id -> "▶ "
                else -> ""
            }
            val state = when {
                // Bought and free are told only for list type 2; type 1 rows never show them.
                info == null || chapterListType != 2 -> ""
                // Bought takes precedence, so a free chapter that was bought reads "已购".
                paidWholeBook == true || payedChapterIds?.contains(info.id.toInt()) == true -> "  已购"
                info.free -> "  免费"
                else -> ""
            }
            "$mark$chapter$state"
        }
        list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, rows)
        // Scrolls to the first row with the current id; with no match (-1) the scroll position is
        // left alone.
        chapterList?.indexOfFirst { (it as? AudioChapterInfo)?.id == current?.id }?.takeIf { it >= 0 }?.let {
            list.setSelection(it)
        }
    }
}
