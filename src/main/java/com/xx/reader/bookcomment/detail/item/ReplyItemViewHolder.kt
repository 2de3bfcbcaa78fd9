/*
 * Binds one reply of a comment thread into a RecyclerView row: avatar, a gray name prefix before
 * the reply text, time, IP location and a like counter. The reply tap and the long-press bubble
 * forward to an OnReplyClickListener that the adapter sets on the holder; that listener is read
 * when the click happens, not when the row is bound. A like tap hands the reply's current like
 * state to CommentSupportHelper, whose callback writes the result back into the reply object. The
 * counter is repainted only if this holder still shows that same reply. Long-pressing the text
 * opens a bubble that offers delete or report, depending on the reply's host flag.
 */
package com.xx.reader.bookcomment.detail.item

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.Init
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.Utility
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.bookcomment.detail.bean.ReplyToComment
import com.xx.reader.bookcomment.helper.CommentSupportHelper
import com.xx.reader.utils.IpLocalUtil
import com.xx.reader.widget.LongClickBubble
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * Views are looked up once in init and may be null if the layout lacks an id. Every later access
 * is null-checked except in the like click, which requires the agree icon to exist.
 */
class ReplyItemViewHolder(viewRoot: View) : RecyclerView.ViewHolder(viewRoot) {
    private val rootView: View = viewRoot
    private var avatarView: ImageView? = null
    private var contentView: TextView? = null
    private var timeView: TextView? = null
    private var ipLocalView: TextView? = null
    private var commentIconView: ImageView? = null
    private var commentCountView: TextView? = null
    private var agreeIconView: ImageView? = null
    private var agreeCountView: TextView? = null
    private var likeGroup: View? = null
    private var replyGroup: View? = null
    /**
     * One helper per holder, reused for whichever reply the recycled row is showing.
     */
    private val supportHelper = CommentSupportHelper()

    private var replyClickListener: OnReplyClickListener? = null
    /**
     * Last reply passed to bind. The like callback compares against it by identity, so a holder
     * rebound to another reply before the result comes back is not repainted with the older
     * reply's numbers.
     */
    private var boundComment: ReplyToComment? = null

    init {
        // The avatar id comes from the virtualcharacter module's R class, while the other ids come
        // from this module's R.
        avatarView = itemView.findViewById(com.xx.reader.virtualcharacter.R.id.ivAvatar)
        contentView = itemView.findViewById(R.id.tvContent)
        timeView = itemView.findViewById(R.id.tv_time)
        ipLocalView = itemView.findViewById(R.id.xx_tv_ip_local_info)
        commentIconView = itemView.findViewById<ImageView?>(R.id.iv_comment_icon)
        commentCountView = itemView.findViewById<TextView?>(R.id.tv_comment_count)
        agreeIconView = itemView.findViewById<ImageView?>(R.id.iv_agree_icon)
        agreeCountView = itemView.findViewById<TextView?>(R.id.tv_agree_count)
        likeGroup = itemView.findViewById(R.id.viewgroup_like)
        replyGroup = itemView.findViewById(R.id.viewgroup_reply)
    }

    /**
     * A null reply returns at once, leaving the row, its listeners and boundComment as they were
     * from the previous bind.
     */
    fun bind(comment: ReplyToComment?, activity: ReaderBaseActivity) {
        if (comment == null) {
            return
        }
        boundComment = comment

        YWImageLoader.displayImageWithConfigAndProgress(
            avatarView, comment.user?.avatar,
            YWImageOptionUtil.getInstance().userCenterConfig()
        )

        // The avatar links out only for authors with a non-empty URL. Otherwise the listener is
        // cleared, so a recycled row does not keep an earlier author's link.
        if (comment.user?.isAuthor == true && !TextUtils.isEmpty(comment.user?.authorQurl)) {
            avatarView?.setOnClickListener { v: View -> this.openAuthorUrl(activity, comment, v) }
        } else {
            avatarView?.setOnClickListener(null)
        }

        contentView?.text = buildReplyText(comment)

        // A missing createTime is formatted as 0.
        timeView?.text = Utility.formatTime(comment.createTime ?: 0L)
        ipLocalView?.text = IpLocalUtil.validOrEmpty(comment.user?.ipInfo)

        // The comment-count slot is reused as a fixed reply label, and its icon is hidden.
        commentCountView?.text = "回复"
        commentIconView?.visibility = View.GONE

        // A null count becomes 0 and a null self-like becomes not liked. The Long count is
        // narrowed to Int.
        updateLikeState(comment.likeCount?.toInt() ?: 0, comment.selfLike ?: false)

        replyGroup?.setOnClickListener { v: View -> this.onReplyClick(this, comment, v) }
        contentView?.setOnLongClickListener { v: View -> this.onCommentLongClick(this, comment, v) }
        likeGroup?.setOnClickListener { v: View -> this.onLikeClick(this, activity, comment, v) }

        // Each tappable area gets its own stat button name, and all three carry the reply's cbid.
        StatisticsBinder.bindStatistical(
            replyGroup,
            AppStaticButtonStat(
                "reply",
                StatisticsUtils.buildCbidParam(
                    comment.cbid?.toString()
                )
            )
        )
        StatisticsBinder.bindStatistical(
            contentView,
            AppStaticButtonStat(
                "reply_content",
                StatisticsUtils.buildCbidParam(
                    comment.cbid?.toString()
                )
            )
        )
        StatisticsBinder.bindStatistical(
            likeGroup,
            AppStaticButtonStat(
                "like",
                StatisticsUtils.buildCbidParam(
                    comment.cbid?.toString()
                )
            )
        )
    }

    private fun buildReplyText(comment: ReplyToComment): CharSequence {
        val extend = comment.extend
        val userName = comment.user?.name
        // Only one leading @ is removed. A null extend means there is no reply target.
        val replyUserName = extend?.removePrefix("@")

        val prefix = if (!TextUtils.isEmpty(replyUserName)) {
            userName + "回复" + replyUserName + ": "
        } else {
            userName + ": "
        }
        val text = SpannableString(prefix + comment.replyContent)

        if (!TextUtils.isEmpty(prefix)) {
            val color =
                Init.appContext.resources.getColor(R.color.common_color_gray400)
            userName?.let {
                text.setSpan(ForegroundColorSpan(color), 0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The second span starts after the user name plus the two characters of 回复 and
                // runs to the end of the prefix, so ": " is gray too. If extend is "@" the target
                // is empty but not null, so the start equals the prefix length and the span is
                // empty.
                replyUserName?.let { replyName ->
                    text.setSpan(
                        ForegroundColorSpan(color),
                        userName.length + 2,
                        prefix.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        return text
    }

    /**
     * Public so the like callback can reuse it. Count text, icon and the count's selected state
     * are always set together.
     */
    fun updateLikeState(likeCount: Int, selfLike: Boolean) {
        agreeCountView?.text = likeCount.toString()
        if (selfLike) {
            agreeIconView?.setImageResource(R.drawable.praise_on_icon)
            agreeCountView?.isSelected = true
        } else {
            agreeCountView?.isSelected = false
            agreeIconView?.setImageResource(R.drawable.praise_off_icon)
        }
    }

    private fun onLikeClick(
        holder: ReplyItemViewHolder,
        activity: ReaderBaseActivity,
        comment: ReplyToComment,
        v: View
    ) {
        // The agree icon is the anchor for the like animation. If the layout has no iv_agree_icon,
        // the !! throws here.
        likeComment(activity, comment, holder.agreeIconView!!)
        EventTrackAgent.onClick(v)
    }

    private fun onCommentLongClick(
        holder: ReplyItemViewHolder,
        comment: ReplyToComment,
        v: View
    ): Boolean {
        holder.showPopupMenu(v, comment)
        // Returning false leaves the long press unconsumed even though the bubble has been shown.
        return false
    }

    /**
     * The holder argument is always this row. Nothing is sent if no listener is set.
     */
    private fun onReplyClick(holder: ReplyItemViewHolder, comment: ReplyToComment, v: View) {
        holder.getReplyClickListener()?.onReplyClick(comment)
        EventTrackAgent.onClick(v)
    }

    private fun openAuthorUrl(activity: ReaderBaseActivity, comment: ReplyToComment, v: View) {
        URLCenter.excuteURL(activity, comment.user?.authorQurl)
        EventTrackAgent.onClick(v)
    }

    private fun likeComment(activity: ReaderBaseActivity, comment: ReplyToComment, view: View) {
        // The activity's content root is paired with the tapped icon in AnimTouchView.
        val contentRoot = activity.window.findViewById<View>(android.R.id.content)
        val animTouchView = CommentSupportHelper.AnimTouchView(view, contentRoot)
        // The entity snapshots the current state: a null flag or count becomes false or 0, and a
        // null cbid or replyId becomes an empty string.
        supportHelper.clickSupport(
            activity,
            CommentSupportHelper.Entity(
                CommentSupportHelper.SupportState(comment.selfLike ?: false, comment.likeCount?.toInt() ?: 0),
                animTouchView, comment.cbid?.toString() ?: "", comment.replyId ?: ""
            )
        ) { result ->
            comment.selfLike = result.supported
            // The shared reply object is updated even if the row was rebound. When the adapter
            // binds that reply again, it shows the new state.
            comment.likeCount = result.count.toLong()
            if (boundComment === comment) {
                updateLikeState(result.count, result.supported)
            }
        }
    }

    private fun showPopupMenu(view: View, comment: ReplyToComment) {
        val context = view.context
        val bubble = LongClickBubble(context)
        bubble.bindPageId("book_review_detail")

        // Only host == true offers delete. Null or false offers report. Either listener is read
        // when the action runs.
        if (comment.host == true) {
            bubble.setReplyAction("删除") {
                replyClickListener?.onDeleteClick(comment)
            }
            bubble.bindStatistics(
                AppStaticButtonStat(
                    "delete",
                    StatisticsUtils.buildCbidParam(
                        comment.cbid?.toString()
                    )
                )
            )
        } else {
            bubble.setReplyAction("举报") {
                replyClickListener?.onReportClick(comment)
            }
            bubble.bindStatistics(
                AppStaticButtonStat(
                    "report",
                    StatisticsUtils.buildCbidParam(
                        comment.cbid?.toString()
                    )
                )
            )
        }
        bubble.showAt(view)
    }

    fun getReplyClickListener(): OnReplyClickListener? {
        return this.replyClickListener
    }

    fun setReplyClickListener(listener: OnReplyClickListener?) {
        this.replyClickListener = listener
    }
}
