/*
 * Binds one book comment into a list row through CommentListItemViewDelegate, then wires the row's
 * click targets and statistics tags. bindItem fills a CommentListViewModel from the comment and
 * its user, attaches handlers for liking, opening the detail page, the author avatar and the reply
 * area, and then passes the images to bindImages. Like results are written back into the same
 * comment object, so a later rebind shows the updated state. Tapping an image opens a preview
 * whose items toImageItems builds from the first three images.
 */
package com.xx.reader.bookdetail.viewbinditems

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.imagepicker.activity.ImagePreviewSaveActivity
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.common.imagepicker.utils.Utils
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.Utility
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.MainBridge
import com.xx.reader.bookcomment.detail.bean.AnchorInfo
import com.xx.reader.bookcomment.helper.CommentSupportHelper
import com.xx.reader.bookcomment.list.bean.BookCommentListBean
import com.xx.reader.bookcomment.list.item.vm.CommentListItemViewDelegate
import com.xx.reader.bookcomment.list.item.vm.CommentListViewModel
import com.ixlefen.baseutil.YWCommonUtil

/**
 * The comment defaults to null; with no data, bindItem binds nothing and returns false.
 */
open class XXCommonBookCommentListItem(comment: BookCommentListBean.BookComment? = null) : BaseCommonViewBindItem<BookCommentListBean.BookComment>(comment) {
    /**
     * The delegate supplies the layout id and every view lookup, so the layout and the binding
     * code stay in one place that subclasses can reach.
     */
    protected val viewDelegate = CommentListItemViewDelegate()

    override fun getLayoutId() = viewDelegate.getLayoutId()

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // A missing comment or user stops the bind before any view is touched, and the false
        // result reports that the row was not bound.
        val comment = data ?: return false
        val user = comment.user ?: return false
        val cbid = comment.cbid?.toString()
        val commentId = comment.commentId
        val imageContentList = comment.commentContent?.imageContentList

        // Only three images are shown; the rest is summarized as "+N图"
        val more = if ((imageContentList?.size ?: 0) > 3)
            "+${imageContentList?.size?.minus(3)}图" else null
        // Missing counts and flags fall back to 0 or false, and a null image url is added as an
        // empty string so that the list keeps one entry per image.
        viewDelegate.bind(holder, CommentListViewModel(
            userId = cbid,
            nickName = commentId, avatarUrl = user.avatar, userName = user.name,
            replyContent = comment.commentContent?.text, replyTime = Utility.formatTime(comment.createTime ?: 0L),
            isAuthor = user.author ?: false,
            isCommentOfficer = user.bookReviewer ?: false,
            commentCount = comment.replyCount ?: 0,
            agreeCount = comment.likeCount ?: 0,
            isOwner = comment.selfLike ?: false,
            isHighlight = comment.essence ?: false,
            images = ArrayList<String>().also { items ->
                comment.commentContent?.imageContentList?.forEach { items.add(it.url ?: "") }
            },
            imageMoreTag = more,
            replyTitle = comment.commentContent?.title,
            bookFansName = user.title,
            bookFansCount = user.titleLevel,
            ipLocation = user.ipInfo
            )
        )
        // The support helper starts from the comment's current selfLike and likeCount, and ids
        // missing at bind time are sent as "0".
        viewDelegate.setAgreeOnClickListener(holder) {
            val helper = CommentSupportHelper()
            helper.clickSupport(
                activity as ReaderBaseActivity, CommentSupportHelper.Entity(
                CommentSupportHelper.SupportState(
                    comment.selfLike ?: false, comment.likeCount ?: 0), CommentSupportHelper.AnimTouchView(
                        viewDelegate.getAgreeBackground(holder), holder.itemView),
                            cbid ?: "0", commentId ?: "0")) {
                // Storing the result in the bean keeps the row consistent when it is rebound
                // later, because the next bind reads these fields again.
                comment.selfLike = it.supported
                comment.likeCount = it.count
                viewDelegate.bindAgreeCount(holder, it.count)
                viewDelegate.bindAgreeState(holder, it.supported)
            }
        }
        // A tap on the row opens the detail page only when both ids exist, but the click is
        // tracked either way.
        holder.itemView.setOnClickListener {
            if (cbid != null && commentId != null)
                MainBridge.jumpToBookCommentDetail(activity, cbid, commentId, requestCode = 10000)
            EventTrackAgent.onClick(it)
        }
        // The avatar gets its own handler only for an author who has a non-empty authorQurl.
        if (user.author == true && !TextUtils.isEmpty(user.authorQurl))
            viewDelegate.getAvatarView(holder).setOnClickListener {
                URLCenter.excuteURL(activity, user.authorQurl)
                EventTrackAgent.onClick(it)
            }
        // The reply area opens the same detail page with an AnchorInfo whose anchorType is 2,
        // using the same request code 10000 as the row tap.
        viewDelegate.getCommentBackground(holder).setOnClickListener {
            if (cbid != null && commentId != null)
                MainBridge.jumpToBookCommentDetail(activity, cbid, commentId, AnchorInfo().apply {
                    anchorType = 2
                }, 10000)
            EventTrackAgent.onClick(it)
        }

        // This is true when the comment has at least one image, and it feeds the shared review
        // statistics parameters.
        val showData = (imageContentList?.size ?: 0) > 0

        // One parameter set is shared by the row, like and reply tags, so all three report the
        // same book, image and essence values.
        val statParams = StatisticsUtils.buildReviewStatParams(cbid, showData, comment.essence ?: false)
        StatisticsBinder.bind(holder.itemView, AppStaticButtonStat("review_content", statParams))
        StatisticsBinder.bind(viewDelegate.getAgreeBackground(holder), AppStaticButtonStat("like", statParams))
        StatisticsBinder.bind(viewDelegate.getCommentBackground(holder), AppStaticButtonStat("reply", statParams))
        bindImages(imageContentList,holder,activity,cbid,commentId)
        return true
    }

    private fun bindImages(
        imageContentList: List<BookCommentListBean.ImageContentList>?,
        holder: CommonViewHolder,
        activity: FragmentActivity,
        cbid: String?,
        commentId: String?
    ) {
        imageContentList?.let {
            // When the list is non-null, all three thumbnail slots get a handler even if fewer
            // images exist, and slot i opens the preview at position i.
            for (i in 0..2)
                viewDelegate.getListImageView(holder, i).also { imageView ->
                    imageView.bindActivity(null)
                    imageView.setOnClickListener { view ->
                        ImagePreviewSaveActivity.startPreviewActivity(
                            activity, 
                            0, 
                            i,
                            toImageItems(it, holder))
                        EventTrackAgent.onClick(view)
                    }
                    StatisticsBinder.bind(
                        imageView, 
                        AppStaticButtonStat("pic", StatisticsUtils.buildReviewJson(cbid, commentId)))
                }
        }
    }

    private fun toImageItems(
        list: List<BookCommentListBean.ImageContentList>, 
        holder: CommonViewHolder
    ) = ArrayList<ImageItem>().apply {
        // Every preview item gets the same 93dp square size, and its display rect comes from the
        // thumbnail view at the same index.
        val imageSize = YWCommonUtil.dpToPx(93f)
        // At most three items are built, so a list of five images gives three preview items and a
        // list of one image gives one.
        for (index in 0..2) {
            if (index >= list.size)
                break
            val item = list[index]
            add(ImageItem().apply {
                path = item.url
                width = imageSize
                height = imageSize
                displayRect = Utils.getDisplayRect(viewDelegate.getListImageView(holder, index))
            })
        }

    }
}
