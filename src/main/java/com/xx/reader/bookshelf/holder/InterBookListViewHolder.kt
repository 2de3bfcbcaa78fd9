/*
 * Fills one recommended-book row from an InternalBook: cover, title, a price tag, an author and
 * limited-free subtitle, an update line and a reading count. Each bind call attaches a fresh
 * statistics callback and click handler, so a recycled row follows its new book. Clicks go to the
 * listener from setClickListener, which is read at click time, and are then reported to
 * EventTrackAgent. The isLimitFree extension drives both the tag and the subtitle countdown.
 */
package com.xx.reader.bookshelf.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.qq.reader.common.utils.DateTimeUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.xx.reader.bookshelf.api.OnInternalClickListener
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.InternalBook
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWTimeUtil
import org.json.JSONException
import org.json.JSONObject

class InterBookListViewHolder(private val context: Context, view: View) :
    RecyclerView.ViewHolder(view) {
    private val rootView: View = view
    private val coverLayout: RelativeLayout = view.findViewById<RelativeLayout>(R.id.bookshelf_cover_rl)!!
    private val coverImage: ImageView = view.findViewById<ImageView>(R.id.bookshelf_cover)!!
    private val bookNameView: TextView = view.findViewById<TextView>(R.id.bookshelf_book_name)!!
    private val statusView: TextView = view.findViewById<TextView>(R.id.bookshelf_chapter_status)!!
    private val updateInfoView: TextView = view.findViewById<TextView>(R.id.bookshelf_chapter_update_info)!!
    private val tagView: TextView = view.findViewById<TextView>(R.id.bookshelf_tag)!!
    private val readCountView: TextView = view.findViewById<TextView>(R.id.bookshelf_read_count)!!

    /**
     * Null until setClickListener is called; a click then only reports the event.
     */
    private var clickListener: OnInternalClickListener? = null

    fun bind(book: InternalBook?) {
        if (book == null) return
        // The callback captures this bind's book, so the stat parameter and the bid JSON follow
        // the current row, while the other keys get fixed values.
        StatisticsBinder.bindStatistical(rootView) { dataSet: DataSet? ->
            dataSet?.put("param", "stat_params=${book.statParam}")
            dataSet?.put("dt", "bid")
            dataSet?.put("cl", "29767")
            dataSet?.put("x2", "2")
            dataSet?.put("x5", buildBidJson(book.bookid))
        }
        rootView.setOnClickListener { onItemClick(book, it) }

        coverLayout.visibility = View.VISIBLE
        // The cover URL comes from the book id alone, and the corners are rounded by 4 dp
        // converted to pixels.
        Glide.with(context)
            .load(UniteCover.getCoverUrl(book.bookid))
            .apply(RequestOptions.bitmapTransform(RoundedCorners(YWCommonUtil.dpToPx(4.0f))))
            .into(coverImage)

        bookNameView.text = book.title

        // 限免优先显示限免标签，否则免费书显示免费标签
        if (book.isLimitFree()) {
            tagView.visibility = View.VISIBLE
            tagView.text = "限免"
        } else if (book.free == 1) {
            tagView.visibility = View.VISIBLE
            tagView.text = "免费"
        } else {
            tagView.visibility = View.GONE
        }

        // statusView：作者 · 限免信息
        bindSubtitle(book)

        // updateInfoView：更新时间 · 最新章节名（完结时显示"完结"）
        bindUpdateInfo(book)

        readCountView.text = book.readingCount
    }

    fun setClickListener(listener: OnInternalClickListener?) {
        this.clickListener = listener
    }

    /**
     * Builds a one-field object, e.g. bid 123 gives {"bid":123}; a JSONException leaves the object
     * empty.
     */
    private fun buildBidJson(bid: Long): String {
        return JSONObject().apply {
            try {
                put("bid", bid)
            } catch (e: JSONException) {
                // ignore
            }
        }.toString()
    }

    /**
     * The author is added only when non-null and non-empty; a limited-free book then gets the
     * separator and the hours left until limitFreeEndTime.
     */
    private fun bindSubtitle(book: InternalBook) {
        val builder = StringBuilder()
        val author = book.author ?: ""
        if (author.isNotEmpty()) {
            builder.append(author)
        }

        if (book.isLimitFree()) {
            val remaining = YWTimeUtil.formatCountdown(book.limitFreeEndTime)
            builder.append(" · ").append("限免还剩${remaining}小时")
        }

        statusView.text = builder.toString()
    }

    private fun bindUpdateInfo(book: InternalBook) {
        val builder = StringBuilder()
        val isFinished = book.isfinished
        val updateTime = book.lastuploadtime

        // Zero means not finished and shows the formatted upload time; any other value shows the
        // finished label, e.g. isfinished 1 with lastcname "Ch. 5" yields 完结 · Ch. 5.
        if (isFinished == 0) {
            builder.append(DateTimeUtil.formatUpdateTime(updateTime)).append("更新")
        } else {
            builder.append("完结")
        }
        val lastcname = book.lastcname ?: ""
        if (lastcname.isNotEmpty()) {
            builder.append(" · ").append(lastcname)
        }
        updateInfoView.text = builder.toString()
    }

    /**
     * True only while discount is 0 and the clock is before limitFreeEndTime; e.g. an end time one
     * hour ahead with discount 0 gives true, while any non-zero discount gives false whatever the
     * time.
     */
    private fun InternalBook.isLimitFree(): Boolean {
        val endTime = limitFreeEndTime
        return discount == 0 && System.currentTimeMillis() < endTime
    }


    private fun onItemClick(book: InternalBook, view: View) {
        clickListener?.onInternalBookClick(book)
        EventTrackAgent.onClick(view)
    }
}
