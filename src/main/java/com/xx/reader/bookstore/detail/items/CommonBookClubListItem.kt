/*
 * Binds one post card in a book's club list and wires its taps to post, profile and like actions.
 * bindItem stops and returns false when the post or its user is missing. Otherwise it maps the
 * BookPostBean into a ClubListViewModel, which ClubListItemViewDelegate renders. A like tap goes
 * through CLubSupportHelper, and the helper's callback writes the new like state back into the
 * bean and the delegate's views. The item, reply and comment taps open the post detail page
 * through UgcService, avatar and name taps run the user's qurl, and every tap is also reported to
 * EventTrackAgent.
 */
package com.xx.reader.bookstore.detail.items

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.Utility
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.bookcomment.helper.CLubSupportHelper
import com.xx.reader.bookstore.detail.bean.BookDetailClubBean.BookPostBean
import com.xx.reader.bookstore.detail.bean.BookDetailClubBean.User
import com.xx.reader.bookstore.detail.vm.ClubListItemViewDelegate
import com.xx.reader.bookstore.detail.vm.ClubListViewModel
import com.xx.reader.ugc.UgcService

/**
 * isLastItem picks a rounded-bottom background so the final card closes the list's rounded block.
 */
open class CommonBookClubListItem(
    private val bean: BookPostBean?,
    private val bookId: Long?,
    private val isLastItem: Boolean
) : BaseCommonViewBindItem<BookPostBean>(
    bean
) {

    /**
     * Layout id, view lookup and binding all go through this delegate, so getLayoutId and
     * bindItem must agree with it.
     */
    protected val viewDelegate: ClubListItemViewDelegate = ClubListItemViewDelegate()

    override fun getLayoutId(): Int {
        return viewDelegate.getLayoutRes()
    }

    /**
     * Returns false, binding nothing, when the bean or its user is null.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val bean = bean ?: return false
        val user = bean.user ?: return false
        // More than three images adds a badge for the extra ones: five images give "+2图", while
        // three or fewer give null.
        val imageCount = bean.images?.size ?: 0
        val postRec = bean.postId
        // Missing counts become 0 and missing flags become false; a missing createTime is
        // formatted as 0L.
        viewDelegate.bind(
            holder, ClubListViewModel(
                bean.postId,
                bean.postTitle,
                bean.postType,
                null,
                bean.postContent(),
                bean.spContentType,
                bean.essence,
                Utility.formatTime(bean.createTime ?: 0L),
                bean.likeCount ?: 0,
                bean.commentCount ?: 0,
                bean.authorLike ?: false,
                bean.authorReply ?: false,
                bean.authorName,
                bean.support ?: false,
                bean.ipInfo,
                bean.user,
                if (imageCount > 3) "+${imageCount - 3}图" else null,
                bean.images
            )
        )
        // The activity must be a ReaderBaseActivity, since it is cast before the helper is called.
        // A null bookId or postId is passed as "0".
        viewDelegate.setOnAgreeClickListener(holder) {
            // 点赞
            val support = CLubSupportHelper()
            support.clickSupport(
                activity as ReaderBaseActivity,
                CLubSupportHelper.Entity(
                    CLubSupportHelper.SupportState(
                        bean.support ?: false,
                        bean.likeCount ?: 0
                    ), CLubSupportHelper.AnimTouchView(
                        viewDelegate.getBgAgreeView(holder), holder.itemView
                    ), (bookId?.toString() ?: "0"), (postRec ?: "0")

                )
            ) { state ->
                bean.support = state.supported
                // The result is stored in the bean so a later rebind of this item shows the new
                // count, and the views are updated at once.
                bean.likeCount = state.count
                viewDelegate.setLikeCount(holder, state.count)
                viewDelegate.setAgreeState(holder, state.supported)
            }
        }
        // item 点击
        holder.itemView.setOnClickListener {
            // A tap on the card and a tap on the reply content open the same post detail page.
            onItemClick(activity, this, postRec, it)
        }
        // 回复点击
        viewDelegate.getReplyContentView(holder).setOnClickListener {
            onPostSlotClick(activity, this, postRec, it)
        }
        // 用户头像点击
        viewDelegate.getAvatarView(holder).setOnClickListener {
            onAvatarClick(activity, user, it)
        }
        // 用户名称点击
        viewDelegate.getUserNameView(holder).setOnClickListener {
            onNameClick(activity, user, it)
        }
        // 埋点
        val json = StatisticsUtils.buildPostJson(
            bookId?.toString(),
            (bean.images?.size ?: 0) > 0,
            bean.essence,
            bean.postId,
            bean.postType,
        )
        // One json serves the review_content, like and reply tags. Its image flag is true when the
        // post has at least one image.
        StatisticsBinder.bindStatistical(holder.itemView, AppStaticButtonStat("review_content", json))
        StatisticsBinder.bindStatistical(holder.getView(R.id.bgAgree), AppStaticButtonStat("like", json))
        holder.getView<View>(R.id.bgComment).apply {
            setOnClickListener {
                onCommentClick(activity, this@CommonBookClubListItem, postRec, it)
            }
            // 书籍列表书圈评论
            StatisticsBinder.bindStatistical(this, AppStaticButtonStat("reply", json))
        }
        // The background is set on every bind because a recycled view may still carry the other
        // background.
        if (this.isLastItem) {
            holder.itemView.setBackgroundResource(R.drawable.shape_round_solid_bottom_r16_neutral_surface)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.skin_neutral_surface)
        }
        return true
    }

    /**
     * A null bookId or postId is passed as an empty string.
     */
    private fun onItemClick(activity: FragmentActivity, s: CommonBookClubListItem, postRec: String?, view: View) {
        val bookIdStr = s.bookId?.toString() ?: ""
        UgcService.openPostDetail(
            activity, bookIdStr, postRec ?: "", null
        )
        // 埋点
        EventTrackAgent.onClick(view)
    }

    /**
     * Identical to onItemClick, kept as a separate handler for the reply content view.
     */
    private fun onPostSlotClick(activity: FragmentActivity, s: CommonBookClubListItem, postRec: String?, view: View) {
        val bookIdStr = s.bookId?.toString() ?: ""
        UgcService.openPostDetail(
            activity, bookIdStr, postRec ?: "", null
        )
        // 埋点
        EventTrackAgent.onClick(view)
    }

    /**
     * The avatar and name handlers behave the same way, each running the user's userQurl.
     */
    private fun onAvatarClick(activity: FragmentActivity, user: User, view: View) {
        // 用户头像点击
        URLCenter.excuteURL(activity, user.userQurl)
        // 埋点
        EventTrackAgent.onClick(view)
    }

    private fun onNameClick(activity: FragmentActivity, user: User, view: View) {
        // 用户名称点击
        URLCenter.excuteURL(activity, user.userQurl)
        // 埋点
        EventTrackAgent.onClick(view)
    }

    /**
     * Differs from onItemClick only by the trailing true passed to openPostDetail.
     */
    private fun onCommentClick(activity: FragmentActivity, s: CommonBookClubListItem, postRec: String?, view: View) {
        val bookIdStr = s.bookId?.toString() ?: ""
        UgcService.openPostDetail(
            activity, bookIdStr, postRec ?: "", null, true
        )
        // 埋点
        EventTrackAgent.onClick(view)
    }

    companion object
}
