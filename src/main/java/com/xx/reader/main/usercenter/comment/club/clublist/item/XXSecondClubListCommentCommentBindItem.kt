/*
 * Binds one row of a user's club list, which is either a post or a reply. The row gets its content
 * text, a footer with time and counts, and click handlers. A type of 1 marks a post, shown as
 * title plus content and routed by postId. Any other type is a reply: its text gets a grayed
 * prefix, and its target id depends on replyLevel. Both click handlers live in the companion
 * object and read the bound item only when the click happens. Each click path ends by reporting
 * the click to EventTrackAgent.
 */
package com.xx.reader.main.usercenter.comment.club.clublist.item

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.Init
import com.qq.reader.common.emotion.EmoUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.Utility
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.main.usercenter.comment.club.XXSecondClubListViewModel
import com.xx.reader.main.usercenter.comment.club.clublist.UgcBean
import com.xx.reader.ugc.UgcService

class XXSecondClubListCommentCommentBindItem(
    private val cbid: String,
    data: UgcBean,
    private val type: Int
): BaseCommonViewBindItem<UgcBean>(data) {
    companion object{
        /**
         * Sends a delete event to a listener on the shared view model, together with eventType.
         * Posts go to bookReviewListener, and replies go to replyListener.
         */
        private fun onDeleteClick(item: XXSecondClubListCommentCommentBindItem,viewModel: XXSecondClubListViewModel,view:View){
            var uuid: String = ""
            if (item.type == 1){
                uuid = item.data.postId ?: ""
                // A missing postId is still sent, as an empty id, rather than skipped.
                viewModel.bookReviewListener?.onCommentEvent(item.eventType,uuid )
            }else{
                // 一级回复取评论 id, 其余取回复 id
                uuid = if (item.data.replyLevel != null && item.data.replyLevel == 1){
                    item.data.commentId ?:""
                }else{
                    item.data.replyId ?: ""
                }
                // If replyListener is null, no event is sent, but the click is still tracked
                // below.
                viewModel.replyListener?.onCommentEvent(item.eventType, uuid)
            }

            EventTrackAgent.onClick(view)
        }

        /**
         * Opens a detail page only when the ids it needs are present. Otherwise it just tracks the
         * click; only the post case logs the problem.
         */
        private fun onItemClick(item: XXSecondClubListCommentCommentBindItem,activity: FragmentActivity,view: View){
            if (item.type == 1){
                if (item.data.postId == null) {
                    Logger.e("XXSecondClubListCommentCommentBindItem", "setOnClickListener | type: ${item.type} data.postId == null",true)
                    EventTrackAgent.onClick(view)
                    return
                }
                UgcService.openPostDetail(activity, item.cbid, item.data.postId!!, item.data.commentId)
            }else{
                // Both ids are checked up front because each branch below force-unwraps postId,
                // and the reply-detail branch also force-unwraps commentId.
                if (item.data.commentId == null || item.data.postId == null) {
                    EventTrackAgent.onClick(view)
                    return
                }
                if (item.data.replyLevel != null && item.data.replyLevel == 1){
                    // 跳详情页
                    UgcService.openPostDetail(activity, item.cbid, item.data.postId!!, item.data.commentId)
                }else if (item.data.replyLevel != null && item.data.replyLevel == 0){
                    // 跳详情页
                    UgcService.openPostDetail(activity, item.cbid, item.data.postId!!, item.data.commentId)
                }else{
                    // A replyLevel of 2, or a null replyLevel, lands here and opens reply detail
                    // aimed at replyId, which may itself be null.
                    UgcService.openPostReplyDetail(activity, item.cbid, item.data.postId!!, item.data.commentId!!, item.data.replyId)
                }
            }
            EventTrackAgent.onClick(view)
        }
    }
    /** The row's adapter position at its last bind, sent with the delete event. */
    var eventType: Int = 0

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // The delete handler reads this field at click time, so it reflects the most recent bind.
        eventType = holder.adapterPosition
        val rlxxClubPostContent = holder.getView(R.id.xx_club_post_content) as TextView
        if (type == 1){
            // Title and content are joined with one space, then run through EmoUtils.f at the
            // view's own text size.
            rlxxClubPostContent.text = EmoUtils.f(ReaderApplication.getApplicationImp(), "${data.title} ${data.content}", rlxxClubPostContent.textSize)
        }else{
            val text = buildContentText(data)
            rlxxClubPostContent.text = EmoUtils.f(ReaderApplication.getApplicationImp(), text, rlxxClubPostContent.textSize)
        }

        val tvBottom = holder.getView(R.id.tvBottom) as TextView
        // A null createTime is passed on as 0. Null counts show as 0, giving a footer like "<time>
        // 3评论 12点赞".
        val timeStr =  Utility.c0(data.createTime ?: 0L).toString()
        val commentNumStr = "${(data.replyCount ?: 0)}评论"
        val likeNumStr = "${(data.likeCount ?: 0)}点赞"
        tvBottom.text = "$timeStr $commentNumStr $likeNumStr"

        // Scoped to the activity, so every row shares one view model and its listeners.
        val viewModel: XXSecondClubListViewModel = ViewModelProvider(activity).get(XXSecondClubListViewModel::class.java)
        (holder.getView(R.id.delete_iv) as View).setOnClickListener { onDeleteClick(this@XXSecondClubListCommentCommentBindItem,viewModel, it) }
        holder.itemView.setOnClickListener { onItemClick(this,activity, it) }
        // The "content" and "delete" tags let statistics tell a row click from a delete click.
        StatisticsBinder.bindStatistical(holder.itemView, AppStaticButtonStat("content"))
        StatisticsBinder.bindStatistical(holder.getView(R.id.delete_iv) as View, AppStaticButtonStat("delete"))
        return true
    }

    // 前缀部分(@昵称：)置灰
    private fun buildContentText(bean: UgcBean): CharSequence {
        // The "@" is added unless replyLevel is exactly 1, so a null level also gets it. With
        // extend "abc" and level 2, the text becomes "@abc：" plus content, and its first 5
        // characters are gray.
        val atPrefix = if (bean.replyLevel == null || bean.replyLevel != 1) "@" else ""
        var prefix = ""
        if (!TextUtils.isEmpty(bean.extend)){
            prefix = atPrefix + bean.extend + "："
        }
        val content: SpannableString = SpannableString(prefix + bean.content)
        // When extend is empty, the prefix is empty and the span covers 0..0, so nothing is
        // grayed.
        content.setSpan(
            ForegroundColorSpan(Init.b.resources.getColor(R.color.common_color_gray400)),
            0,
            prefix.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return content
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_second_club_list_comment_item
    }

}
