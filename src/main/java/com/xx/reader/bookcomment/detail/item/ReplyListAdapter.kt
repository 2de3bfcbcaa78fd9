/*
 * Holds replies in display order and creates one ReplyItemViewHolder per row from the reply item
 * layout. Every list change triggers a full notifyDataSetChanged. Each bind first hands the
 * adapter's current listener to the holder and then binds the reply.
 */
package com.xx.reader.bookcomment.detail.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.xx.reader.R
import com.xx.reader.bookcomment.detail.bean.ReplyToComment

class ReplyListAdapter(private val activity: ReaderBaseActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var replyList: ArrayList<ReplyToComment> = ArrayList<ReplyToComment>()

    private var replyClickListener: OnReplyClickListener? = null

    fun addReplies(replies: List<ReplyToComment>?) {
        // A null list is ignored. An empty list still triggers a refresh.
        if (replies == null) return
        replyList.addAll(replies)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so any change made through it skips the refresh calls
     * below.
     */
    val replies: java.util.ArrayList<ReplyToComment>
        get() = replyList

    fun replaceReplies(replies: List<ReplyToComment>?) {
        if (replies == null) return
        replyList.clear()
        replyList.addAll(replies)
        notifyDataSetChanged()
    }

    fun removeReply(reply: ReplyToComment?) {
        if (reply == null) return
        // remove matches by equals and drops only the first match. The refresh runs even if
        // nothing matched.
        replyList.remove(reply)
        notifyDataSetChanged()
    }

    fun setReplyClickListener(listener: OnReplyClickListener?) {
        this.replyClickListener = listener
    }

    override fun getItemCount(): Int {
        return replyList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are skipped without error.
        val itemViewHolder = if (holder is ReplyItemViewHolder) holder else null


        val comment = replyList[position]
        // The listener is set on every bind, so a listener changed later reaches a row only when
        // that row is next bound.
        itemViewHolder?.setReplyClickListener(replyClickListener)
        itemViewHolder?.bind(comment, activity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.xx_layout_book_comment_reply_item, parent, false)
        return ReplyItemViewHolder(view)
    }
}
