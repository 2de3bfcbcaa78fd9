/*
 * Feeds a RecyclerView with story comments followed by one footer row, which always sits at
 * position comments.size. Callers load pages through replaceComments or appendComments and pass
 * whether more pages remain, which also picks the loading or the no-more footer. removeComment and
 * setFooter patch single rows. onCreateViewHolder and onBindViewHolder choose a comment or a
 * footer holder by the view type derived from that position.
 */
package com.xx.reader.virtualcharacter.ui.story.comment

import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookTextView
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.StoryComment
import com.xx.reader.virtualcharacter.ui.items.CommentItemView
import com.xx.reader.virtualcharacter.ui.story.StoryDetailViewModel
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil

class StoryCommentsAdapter(
    private val viewModel: StoryDetailViewModel,
    private val storyId: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Footers live in the companion, so every adapter shares the same instances.
     */
    companion object {
        val noMoreFooter = Footer("没有更多了")
        private val loadingFooter = Footer("加载中...")

        fun getLoadingFooter(): Footer {
            return loadingFooter
        }

        private val logTag = "StoryCommentsAdapter"
    }

    private var comments: List<StoryComment> = emptyList()

    private var footer = loadingFooter

    /**
     * Mirrors the last hasMore value passed to replaceComments or appendComments.
     */
    var isLoading = false
        private set

    fun replaceComments(newComments: List<StoryComment>?, hasMore: Boolean) {
        isLoading = hasMore
        footer = if (hasMore) loadingFooter else noMoreFooter
        // A null list leaves the current comments untouched.
        if (newComments != null) {
            comments = newComments
        }
        notifyDataSetChanged()
    }

    /**
     * The footer row is refreshed at the old end index before new rows are inserted ahead of it.
     * For example, with 10 comments the footer at 10 changes, then 5 rows go in at 10..14 and the
     * footer moves to 15. When hasMore is true, the footer is left as it was.
     */
    fun appendComments(newComments: List<StoryComment>?, hasMore: Boolean) {
        isLoading = hasMore
        if (!hasMore) {
            footer = noMoreFooter
            notifyItemChanged(comments.size)
        }
        if (!newComments.isNullOrEmpty()) {
            val count = comments.size
            comments = comments + newComments
            notifyItemRangeInserted(count, newComments.size)
        }
    }


    /**
     * Matches by ugcId and removes only the first hit from a copied list. Returns false when
     * nothing matches.
     */
    fun removeComment(commentId: String): Boolean {
        val index = comments.indexOfFirst {
            TextUtils.equals(it.ugcId, commentId)
        }
        if (index >= 0) {
            Logger.i(logTag, "[removeComment] $commentId removed.", true)
            val list = comments.toMutableList()
            list.removeAt(index)
            comments = list
            notifyItemRemoved(index)
            return true
        }
        return false
    }

    fun setFooter(footer: Footer) {
        this.footer = footer
        notifyItemChanged(comments.size)
    }


    override fun getItemCount(): Int {
        // The extra slot is the footer, so an empty list still shows one row.
        return comments.size + 1
    }

    // 2: footer (last position), 1: comment
    override fun getItemViewType(position: Int): Int {
        return if (position == comments.size) {
            2
        } else {
            1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 2) {
            StoryCommentFooterViewHolder(HookTextView(parent.context))
        } else {
            StoryCommentViewHolder(CommentItemView(parent.context), viewModel, storyId)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is StoryCommentViewHolder) {
            // getOrNull guards the position; a null result hides the row.
            holder.bindData(comments.getOrNull(position))
        } else if (holder is StoryCommentFooterViewHolder) {
            holder.bindFooter(footer)
        }
    }

    class StoryCommentFooterViewHolder(view: TextView) : RecyclerView.ViewHolder(view) {
        private val textView = view

        init {
            val lp = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                YWCommonUtil.dpToPx(48f)
            )
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            view.setTextColor(
                YWResUtil.getColor(
                    view.context,
                    R.color.neutral_content_medium_p48
                )
            )
            view.layoutParams = lp
            view.gravity = Gravity.CENTER
        }

        /**
         * A null footer falls back to the no-more text. The listener is reset on each bind, so it
         * runs only the current footer's action, if any.
         */
        fun bindFooter(footer: Footer?) {
            textView.text = footer?.text ?: "没有更多了"
            textView.setOnClickListener {
                footer?.clickEvent?.invoke()
                EventTrackAgent.onClick(it)
            }
        }
    }


    /**
     * clickEvent defaults to null, which gives a footer with text only.
     */
    data class Footer(val text: String, val clickEvent: (() -> Unit)? = null)
}
