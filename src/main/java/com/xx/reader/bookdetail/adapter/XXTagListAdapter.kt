/*
 * Builds each tag cell in code as a TextView, binds its name and colour, and forwards clicks to
 * the callback before reporting them to EventTrackAgent. RankTag items get the red500 colour, any
 * other BookTag the gray500 one.
 */
package com.xx.reader.bookdetail.adapter

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.bookdetail.BookTag
import com.xx.reader.bookdetail.RankTag

/**
 * 书籍详情页的标签横向列表（上榜标签、普通标签），点击交给 IClickCallBack
 */
class XXTagListAdapter(private val context: Context, private var tags: List<BookTag>) :
    RecyclerView.Adapter<XXTagListAdapter.TagViewHolder>() {

    private var bookId: String? = null
    private var clickCallBack: IClickCallBack? = null

    interface IClickCallBack {
        fun onTagClick(tag: BookTag?, position: Int)
    }

    /**
     * Only swaps the list; the caller must notify the adapter, or RecyclerView keeps showing the
     * old items.
     */
    fun setTags(tags: List<BookTag>) {
        this.tags = tags
    }

    fun setBookId(bookId: String?) {
        this.bookId = bookId
    }

    fun setClickCallBack(callBack: IClickCallBack?) {
        this.clickCallBack = callBack
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val textView = TextView(context)
        val density = context.resources.displayMetrics.density
        // dp to px, truncated: at density 2.625, 8dp gives 21px and 4dp gives 10px, as 10.5 is cut
        // down.
        val horizontal = (8 * density).toInt()
        val vertical = (4 * density).toInt()
        textView.setPadding(horizontal, vertical, horizontal, vertical)
        textView.gravity = Gravity.CENTER
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        textView.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return TagViewHolder(textView)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tag = tags[position]
        // A null tagName shows as empty text.
        holder.textView.text = tag.tagName ?: ""
        holder.textView.setTextColor(
            context.resources.getColor(
                if (tag is RankTag) R.color.common_color_red500 else R.color.common_color_gray500
            )
        )
        holder.itemView.setOnClickListener {
            // The position is read at click time, so it follows moves since binding; it is
            // NO_POSITION (-1) if the item was removed.
            clickCallBack?.onTagClick(tag, holder.adapterPosition)
            EventTrackAgent.onClick(it)
        }
    }

    override fun getItemCount() = tags.size

    class TagViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
}
