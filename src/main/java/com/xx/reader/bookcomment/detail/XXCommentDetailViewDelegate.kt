/*
 * Drives the controls around the comment-detail reply list: the title bar, the bottom reply bar
 * and the like button. initRootView looks up the lateinit views and creates the fade animations,
 * and it must run before any other method touches them. bindComment stores the comment and fills
 * the like control and title from it. A tap on the like group goes through requestSupport to
 * CommentSupportHelper, whose callback redraws the like control. toggleTitleInfo cross-fades the
 * title between author info and comment count, and showView and showDeletedState switch the reply
 * bar and right icon to match the page state.
 */
package com.xx.reader.bookcomment.detail

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.qq.reader.pageframe.view.CommonPageFrameViewDelegate
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.bookcomment.detail.bean.BookComment
import com.xx.reader.bookcomment.helper.CommentSupportHelper
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class XXCommentDetailViewDelegate(context: Context) : CommonPageFrameViewDelegate(context) {

    val containerView: View
        get() = rootView

    /**
     * Set only by bindComment, and until then like taps are ignored.
     */
    private var bookComment: BookComment? = null
    private var fadeInAnimation: Animation? = null
    private var fadeOutAnimation: Animation? = null

    private val supportHelper: CommentSupportHelper = CommentSupportHelper()

    lateinit var rvReply: View
    lateinit var replyTextview: TextView
    lateinit var likeGroup: View
    lateinit var ivAgree: ImageView
    lateinit var tvAgreeCount: TextView
    lateinit var ivTitleRight: ImageView
    lateinit var tvDeletedState: TextView
    lateinit var ivTitleAuthorAvatar: ImageView
    lateinit var llTitleAuthorInfo: View
    lateinit var llTitleCommentInfo: View
    lateinit var tvTitleAuthorName: TextView
    lateinit var tvTitleCommentCount: TextView
    lateinit var ivLeftBack: ImageView
    override fun createViewParams(): PageFrameViewParams {
        val params = PageFrameViewParams.Builder(R.layout.xx_layout_book_comment_detail, R.id.list_layout)
            .setEmptyViewId(R.id.loading_failed_layout)
            .setSwipeRefreshId(R.id.pull_down_list)
            .setErrorViewId(R.id.loading_layout).setLoadMoreView(CommonLoadMoreView()).build()
        return params
    }

    override fun initRootView(contentView: View) {
        super.initRootView(contentView)
        rvReply = contentView.findViewById(R.id.reply_wrapper)
        replyTextview = contentView.findViewById(R.id.common_reply_wrapper_tv)
        likeGroup = contentView.findViewById(R.id.ll_agree)
        ivAgree = contentView.findViewById(R.id.iv_agree_icon)
        tvAgreeCount = contentView.findViewById(R.id.tv_agree_count)
        ivTitleRight = contentView.findViewById(R.id.right_icon)
        tvDeletedState = contentView.findViewById(R.id.tv_deleted_state)
        ivTitleAuthorAvatar = contentView.findViewById(R.id.iv_title_user_avatar)
        llTitleAuthorInfo = contentView.findViewById(R.id.ll_title_author_info)
        llTitleCommentInfo = contentView.findViewById(R.id.ll_title_comment_info)
        tvTitleAuthorName = contentView.findViewById(R.id.tv_title_user_name)
        tvTitleCommentCount = contentView.findViewById(R.id.tv_title_comment_count)

        // The title starts with the right icon shown and author info hidden, so the first fade-in
        // of author info starts from GONE.
        ivTitleRight.visibility = View.VISIBLE
        llTitleAuthorInfo.visibility = View.GONE
        ivLeftBack = contentView.findViewById(R.id.left_back)

        // Tapping the title's author info scrolls the reply list back to the top.
        llTitleAuthorInfo.setOnClickListener {
            recyclerView.smoothScrollToPosition(0)
            EventTrackAgent.onClick(it)
        }
        replyTextview.text = "就等你神回复了"
        likeGroup.setOnClickListener {
            // Passes the state from before the tap, which is not liked with a count of zero when
            // no comment is bound.
            requestSupport(bookComment?.selfLike == true, bookComment?.likeCount ?: 0)
            EventTrackAgent.onClick(it)
        }
        // Created once and shared by every later fade in or out, and each lasts 500 ms.
        fadeInAnimation = AlphaAnimation(0f, 1f).apply {
            duration = 500
        }
        fadeOutAnimation = AlphaAnimation(1f, 0f).apply {
            duration = 500
        }
    }

    override fun showView(view: View?) {
        super.showView(view)
        // Only the empty view and the list change the reply bar and right icon, so loading or
        // error views leave them as they were.
        if (view == emptyView) {
            rvReply.visibility = View.GONE
            ivTitleRight.visibility = View.GONE
        } else if (view == recyclerView) {
            rvReply.visibility = View.VISIBLE
            ivTitleRight.visibility = View.VISIBLE
        }
    }

    /**
     * Stores the comment for later like taps and fills the like control and title bar from it, and
     * a null comment is only logged.
     */
    fun bindComment(comment: BookComment?) {
        if (comment == null) {
            Logger.w(logTag, "bindView failed.")
            return
        }

        this.bookComment = comment
        rvReply.visibility = View.VISIBLE
        updateLikeCount(bookComment?.likeCount)
        updateLikeState(bookComment?.selfLike)
        YWImageLoader.loadImage(
            ivTitleAuthorAvatar, bookComment?.user?.avatar,
            YWImageOptionUtil.getInstance().userCenterConfig()
        )
        tvTitleCommentCount.text = "${bookComment?.replyCount}" + "条评论"
        tvTitleAuthorName.text = bookComment?.user?.name
    }

    /**
     * Liked shows the on icon and selects the count text. Otherwise the off icon is tinted gray900
     * and the text is deselected.
     */
    fun updateLikeState(selfLike: Boolean?) {
        if (selfLike == true) {
            ivAgree.setImageResource(R.drawable.praise_on_icon)
            tvAgreeCount.isSelected = true
        } else {
            ColorDrawableUtils.tintDrawables(
                YWResUtil.getColor(context, R.color.common_color_gray900),
                YWResUtil.getDrawable2(context, R.drawable.praise_off_icon)
            )[0].apply {
                ivAgree.setImageDrawable(this)
            }
            tvAgreeCount.isSelected = false
        }
    }

    private val logTag = "XXCommentDetailViewDelegate"

    fun updateLikeCount(likeCount: Int?) {
        // A null, zero or negative count shows the placeholder label, and a count of 12 shows
        // "12".
        tvAgreeCount.text = likeCount?.takeIf { it > 0 }?.toString() ?: "点赞"
    }

    /**
     * Hands CommentSupportHelper the pre-tap state, the icon and content views for the touch
     * animation, and the comment's cbid and id. A null cbid or id becomes an empty string. The
     * callback redraws the count and the state from the helper's result.
     */
    fun requestSupport(stateBeforeClick: Boolean, likedCountBeforeClick: Int) {
        val activity = this.context as? ReaderBaseActivity
        // Needs a ReaderBaseActivity context and a bound comment, and otherwise the tap is
        // ignored.
        if (activity == null || bookComment == null) {
            return
        }

        val touchView = CommentSupportHelper.AnimTouchView(ivAgree, contentView)

        val entity = CommentSupportHelper.Entity(
            CommentSupportHelper.SupportState(stateBeforeClick, likedCountBeforeClick),
            touchView,
            bookComment?.cbid?.toString() ?: "",
            bookComment?.commentId.orEmpty()
        )
        supportHelper.clickSupport(activity, entity) {
            updateLikeCount(it.count)
            updateLikeState(it.supported)
        }
    }

    fun showWithFadeIn(view: View) {
        // Only a GONE view fades in, and an INVISIBLE or already VISIBLE view is left as it is.
        if (view.visibility == View.GONE) {
            view.startAnimation(fadeInAnimation)
            view.visibility = View.VISIBLE
        }
    }

    fun hideWithFadeOut(view: View) {
        // Only a VISIBLE view fades out, so repeated calls don't replay the animation.
        if (view.visibility == View.VISIBLE) {
            view.startAnimation(fadeOutAnimation)
            view.visibility = View.GONE
        }
    }

    /**
     * true shows author info and hides comment info, false does the reverse, and each goes through
     * the guarded fades.
     */
    fun toggleTitleInfo(isShow: Boolean) {
        if (isShow) {
            showWithFadeIn(llTitleAuthorInfo)
            hideWithFadeOut(llTitleCommentInfo)
        } else {
            showWithFadeIn(llTitleCommentInfo)
            hideWithFadeOut(llTitleAuthorInfo)
        }
    }

    /**
     * Replaces the list with the deleted notice, hides the reply bar and right icon, and sets the
     * title count to zero. It then switches the title to comment info.
     */
    fun showDeletedState() {
        tvDeletedState.visibility = View.VISIBLE
        swipeRefreshLayout.visibility = View.GONE
        rvReply.visibility = View.GONE
        ivTitleRight.visibility = View.GONE
        tvTitleCommentCount.text = "0条评论"

        toggleTitleInfo(false)
    }
}
