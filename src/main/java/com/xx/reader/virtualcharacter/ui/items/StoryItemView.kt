/*
 * Binds one StoryDetail into a rounded story card with title, audit label, content, owner avatar
 * and name, a reply count and a like count. bindItem looks up each view into the fields and then
 * fills them from story; bindCommentView and refreshLikeView read those fields, so they must run
 * after the lookups. Tapping like runs toggleLike, which changes story in place, redraws at once
 * and sends the request, undoing the change if the result code is not 0. Tapping the card opens
 * story.qurl.
 */
package com.xx.reader.virtualcharacter.ui.items

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ReaderToast
import com.xx.reader.common.ui.widget.LikeAnimationView
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.net.StoryOperationRequests
import com.xx.reader.virtualcharacter.ui.data.StoryDetail
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWNumberFormatter
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.ext.findActivity
import com.ixlefen.component.imageloader.YWImageLoader

class StoryItemView(
    private val story: StoryDetail
) : BaseCommonViewBindItem<Any>() {
    override fun getLayoutId(): Int {
        return R.layout.vc_view_holder_story_item
    }

    /**
     * Each call looks up the views again and creates a new LikeAnimationView, so the fields refer
     * to the holder bound last.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        groupView = holder.getView(R.id.story_view_group)
        titleView = holder.getView(R.id.story_title) as TextView?
        auditView = holder.getView(R.id.story_audit_tv) as TextView?
        contentView = holder.getView(R.id.story_content) as TextView?
        avatarView = holder.getView(R.id.story_owner_avatar) as ImageView?
        ownerNameView = holder.getView(R.id.story_owner_name) as TextView?
        replyView = holder.getView(R.id.story_reply_story) as TextView?
        likeView = holder.getView(R.id.story_like_story) as TextView?
        likeAnimationView = LikeAnimationView(activity)
        groupView?.background = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWCommonUtil.dpToPx(16f))
            .setSolidColor(YWResUtil.getColor(activity, R.color.neutral_surface)).build()
        titleView?.text = story.title
        // The audit label is shown only when auditStatus is 0 and is removed from layout
        // otherwise.
        auditView?.visibility = if (story.auditStatus == 0) View.VISIBLE else View.GONE
        contentView?.text = story.content
        YWImageLoader.displayImageSized(avatarView, story.userInfo?.avatar)
        ownerNameView?.text = story.userInfo?.nickname
        bindCommentView()
        refreshLikeView()
        likeView?.setOnClickListener {
            // The item view is the group the like animation is shown in; an item view that is not
            // a ViewGroup passes null.
            toggleLike(activity, holder.itemView as? ViewGroup)
            EventTrackAgent.onClick(it)
        }
        holder.itemView.setOnClickListener {
            URLCenter.excuteURL(activity, story.qurl)
            EventTrackAgent.onClick(it)
        }
        return true
    }

    private var groupView: View? = null
    private var titleView: TextView? = null
    private var auditView: TextView? = null
    private var contentView: TextView? = null
    private var avatarView: ImageView? = null
    private var ownerNameView: TextView? = null
    private var replyView: TextView? = null
    private var likeView: TextView? = null
    private var likeAnimationView: LikeAnimationView? = null
    /**
     * isLike is read before story is changed, so the callback knows which way to undo. For
     * example, likeCount 5 and selfLike 0 become 6 and 1, and the request goes out with
     * operateType 3. A failing code puts them back to 5 and 0. Unliking does the reverse with
     * operateType 4.
     */
    private fun toggleLike(activity: FragmentActivity, group: ViewGroup?) {
        val isLike = story.selfLike != 1
        if (isLike) {
            likeAnimationView?.showIn(group)
            story.likeCount += 1
            story.selfLike = 1
        } else {
            story.likeCount -= 1
            story.selfLike = 0
        }
        refreshLikeView()
        val info = StoryOperationRequests.LikeInfo()
        info.operateType = if (isLike) 3 else 4
        info.resourceId = story.storyId.toString()
        // The result is observed with the activity. Only a non-zero code is handled; on success
        // the local change stays as is.
        StoryOperationRequests.likeUgc(info).observe(activity) {
            // Roll back the optimistic update when the request fails
            if (it.code != 0) {
                ReaderToast.makeTextWithMessage(activity, it.msg, Toast.LENGTH_SHORT).show()
                if (isLike) {
                    story.likeCount -= 1
                    story.selfLike = 0
                } else {
                    story.likeCount += 1
                    story.selfLike = 1
                }
                refreshLikeView()
            }
        }
    }

    private fun refreshLikeView() {
        // Returns early if bindItem has not set likeView yet; the local copy lets the rest of the
        // method use it as non-null.
        val likeView = likeView ?: return
        val likeCount = YWNumberFormatter.formatCount(story.likeCount.toLong())
        // A count of 0 or less shows the fixed label text instead of a number.
        likeView.text = if (story.likeCount > 0) likeCount else "点赞"
        // When liked, the filled thumb icon sits at the end edge and negative_content colours both
        // the text and the icon tint. Otherwise the outline icon and neutral_content_medium_p48
        // are used.
        if (story.selfLike == 1) {
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                likeView,
                0, 0, R.drawable.ic_common_thumbs_up_fill_16dp, 0
            )
            val color = YWResUtil.getColor(this.likeView?.context, R.color.negative_content)
            likeView.setTextColor(color)
            TextViewCompat.setCompoundDrawableTintList(likeView, ColorStateList.valueOf(color))
        } else {
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                likeView,
                0, 0, R.drawable.ic_common_thumbs_up_16dp, 0
            )
            val color = YWResUtil.getColor(
                this.likeView?.context,
                R.color.neutral_content_medium_p48
            )
            likeView.setTextColor(color)
            TextViewCompat.setCompoundDrawableTintList(likeView, ColorStateList.valueOf(color))
        }
    }

    private fun bindCommentView() {
        val commentCount = YWNumberFormatter.formatCount(story.commentCount.toLong())
        replyView?.text = if (story.commentCount > 0) commentCount else "回复"
        // Builds a story detail link from storyId, adding showComment=1 when comments exist and
        // showCommentEditor=1 when there are none. For example, storyId 42 with 0 comments ends in
        // storyId=42&showCommentEditor=1.
        replyView?.setOnClickListener {
            val path = "unitexxreader://nativepage/virtualCharacter/storyDetail?storyId="
            var qurl = path + story.storyId
            if (story.commentCount > 0) {
                qurl += "&showComment=1"
                URLCenter.excuteURL(it.context.findActivity(), qurl)
            } else {
                qurl += "&showCommentEditor=1"
                URLCenter.excuteURL(it.context.findActivity(), qurl)
            }
            EventTrackAgent.onClick(it)
        }
    }

}
