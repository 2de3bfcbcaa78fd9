/*
 * Binds one reply row on a book comment detail page: the author header, the reply text, floor and
 * time labels, like and reply counters, and a nested list of sub-replies held by ReplyListAdapter.
 * bindItem must run first, because it captures the activity, the shared XXCommentDetailViewModel
 * and every view reference that the other methods read. Sending a reply goes from showReplyDialog
 * to sendReply to the view model, and the result reaches onReplySent through a single observer.
 * Expanding, deleting and liking call the view model or CommentSupportHelper, write the outcome
 * back into the bound ReplyToComment, and then re-run the matching init method to refresh the
 * views.
 */
package com.xx.reader.bookcomment.detail.item

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticDialogStat
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.Utility
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.module.replyboard.CommonReplyDialog
import com.qq.reader.module.replyboard.ReplySendListener
import com.qq.reader.module.replyboard.tools.BaseExtToolsBundle
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.base.User
import com.xx.reader.bookcomment.detail.XXCommentDetailViewModel
import com.xx.reader.bookcomment.detail.bean.BookCommentDetail
import com.xx.reader.bookcomment.detail.bean.BookCommentDetailUser
import com.xx.reader.bookcomment.detail.bean.ReplyToComment
import com.xx.reader.bookcomment.helper.CommentSupportHelper
import com.xx.reader.common.report.UnifyReport
import com.xx.reader.ugc.UgcTagViewGroup
import com.xx.reader.utils.IpLocalUtil
import com.xx.reader.utils.XXResponseBody
import com.xx.reader.widget.LongClickBubble
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * The replyToComment passed in is mutated in place when sub-replies are reloaded or a like
 * changes, so the same object always holds what the row shows.
 */
class XXCommentReplyViewBindItem(val replyToComment: ReplyToComment) :
    BaseCommonViewBindItem<ReplyToComment>(replyToComment) {
    private val tag = "XXCommentReplyViewBindItem"
    /**
     * One helper per row, used only by likeComment to toggle the like state and play its
     * animation.
     */
    private val supportHelper = CommentSupportHelper()
    /**
     * Stays null until bindItem runs; later handlers cast it to ReaderBaseActivity or
     * LifecycleOwner.
     */
    private var activity: FragmentActivity? = null
    private var viewModel: XXCommentDetailViewModel? = null

    /**
     * Created in setupSubReplyList and shared by every reply dialog opened from this row or its
     * sub-replies, so each send result ends up in onReplySent.
     */
    private var replyObserver: Observer<XXResponseBody<Any>>? = null

    private var avatarImgView: ImageView? = null
    private var userNameTV: TextView? = null
    private var replyContentTV: TextView? = null
    private var floorTV: TextView? = null
    private var createTimeTV: TextView? = null
    private var commentTV: TextView? = null
    private var commentIcon: ImageView? = null
    private var agreeTV: TextView? = null
    private var agreeIcon: ImageView? = null
    private var ipLocalInfo: TextView? = null
    private var showAllReply: TextView? = null
    private var replyListRV: RecyclerView? = null
    private var replyListAdapter: ReplyListAdapter? = null

    private var replyForReplyLayout: View? = null
    private var commentReplyGroup: View? = null
    private var commentAgreeGroup: View? = null
    private var ugcTagViewGroup: UgcTagViewGroup? = null
    private var rootView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_book_comment_reply_list_item
    }

    @SuppressLint("SetTextI18n")
    override fun bindItem(holder: CommonViewHolder, act: FragmentActivity): Boolean {
        this.activity = act
        // ViewModelProvider scoped to the activity returns the same instance to every row on the
        // page.
        viewModel = ViewModelProvider(act)[XXCommentDetailViewModel::class.java]
        rootView = holder.itemView
        // This id is taken from another module's R class, not from this layout's package.
        avatarImgView = holder.getView(com.xx.reader.virtualcharacter.R.id.ivAvatar)
        userNameTV = holder.getView(R.id.tvUserName)
        replyContentTV = holder.getView(R.id.tvReplyContent)
        replyListRV = holder.getView(R.id.rv_reply_for_reply)
        replyForReplyLayout = holder.getView(R.id.ll_reply_for_reply)


        floorTV = holder.getView(R.id.tv_floor)
        createTimeTV = holder.getView(R.id.tv_time)
        commentTV = holder.getView(R.id.tv_comment_count)
        commentIcon = holder.getView(R.id.iv_comment_icon)
        agreeTV = holder.getView(R.id.tv_agree_count)
        agreeIcon = holder.getView(R.id.iv_agree_icon)

        showAllReply = holder.getView(R.id.tv_show_all_reply)

        commentReplyGroup = holder.getView(R.id.viewgroup_reply)
        commentAgreeGroup = holder.getView(R.id.viewgroup_like)
        ugcTagViewGroup = holder.getView(R.id.ugc_tag_view_group)

        bindUser(act)

        // Must run before initReplyViews, because the reply click handlers set there force-unwrap
        // replyObserver, which is created here.
        setupSubReplyList()
        initReplyViews()
        initLikeViews()
        initContent()
        initShowAllReply()

        // A null or zero floor hides the label; for example, a floor of 5 shows "5楼".
        if ((replyToComment.floor ?: 0) != 0) {
            floorTV?.text = "${replyToComment.floor ?: 0}" + "楼"
            floorTV?.visibility = View.VISIBLE
        } else {
            floorTV?.visibility = View.GONE
        }
        createTimeTV?.text = Utility.formatCommentTime(replyToComment.createTime ?: 0L)
        ipLocalInfo = holder.getView(R.id.xx_tv_ip_local_info)
        ipLocalInfo?.text = IpLocalUtil.validOrEmpty(replyToComment.user?.ipInfo)
        return true
    }

    private fun setupSubReplyList() {
        replyListRV?.layoutManager = LinearLayoutManager(activity)
        // This cast throws if the host activity is not a ReaderBaseActivity.
        replyListAdapter = ReplyListAdapter(activity as ReaderBaseActivity)
        replyObserver = Observer { onReplySent(it) }
        replyListAdapter?.setReplyClickListener(object : OnReplyClickListener {
            override fun onReplyClick(replyToComment: ReplyToComment) {
                // A sub-reply's author is passed as the target user, so sendReply includes that
                // name, while the reply is still posted under this row's replyId.
                if (replyObserver != null) {
                    val user = replyToComment.user
                    showReplyDialog(replyToComment, user, replyObserver!!)
                }
            }

            override fun onReportClick(replyToComment: ReplyToComment) {
                reportComment(activity, replyToComment.replyId, replyToComment.cbid)
            }

            override fun onDeleteClick(replyToComment: ReplyToComment) {
                val bid = replyToComment.cbid?.toString() ?: ""
                val commentId = replyToComment.replyId ?: ""
                // On success, the reply is removed only from the local adapter, and this row's
                // replyCount is left unchanged.
                viewModel?.deleteReplyWithCallback(0, bid, commentId) {
                    if (it) {
                        replyListAdapter?.removeReply(replyToComment)
                    }
                }
            }
        })
        // The first page of sub-replies comes from the bound item itself; no request is made at
        // bind time.
        replyListAdapter?.replaceReplies(replyToComment.subReplyList)
        replyListRV?.adapter = replyListAdapter
    }

    private fun initReplyViews() {

        // A positive count shows the number with its icon; a null or zero count shows the "回复"
        // label without the icon.
        if ((replyToComment.replyCount ?: 0L) > 0) {
            commentTV?.text = "${replyToComment.replyCount}"
            commentIcon?.visibility = View.VISIBLE
        } else {
            commentTV?.text = "回复"
            commentIcon?.visibility = View.GONE
        }
        // A top-level reply passes no target user, so the request carries a null name.
        commentReplyGroup?.setOnClickListener {
            showReplyDialog(replyToComment, null, replyObserver!!)
            EventTrackAgent.onClick(it)
        }
        replyContentTV?.setOnClickListener {
            showReplyDialog(replyToComment, null, replyObserver!!)
            EventTrackAgent.onClick(it)
        }
        StatisticsBinder.bindStatistical(
            commentReplyGroup,
            AppStaticButtonStat(
                "reply",
                StatisticsUtils.buildBidJson(replyToComment.cbid?.toString())
            )
        )
        StatisticsBinder.bindStatistical(
            replyContentTV,
            AppStaticButtonStat(
                "reply_content",
                StatisticsUtils.buildBidJson(replyToComment.cbid?.toString())
            )
        )
    }

    private fun initShowAllReply() {
        val replyCount = replyToComment.replyCount ?: 0L
        // Fewer than three replies hide the link. The label subtracts two, so a replyCount of 7
        // shows "展开5条回复>".
        if (replyCount < 3) {
            showAllReply?.visibility = View.GONE
        } else {
            showAllReply?.visibility = View.VISIBLE
            showAllReply?.text = "展开" + (replyCount - 2) + "条回复>"
        }
        showAllReply?.setOnClickListener {
            onShowAllReplyClick()
            EventTrackAgent.onClick(it)
        }

        StatisticsBinder.bindStatistical(
            showAllReply,
            AppStaticButtonStat(
                "more_reply",
                StatisticsUtils.buildBidJson(replyToComment.cbid?.toString())
            )
        )

    }

    private fun onShowAllReplyClick() {
        val list = replyListAdapter?.replies
        val replyCount = replyToComment.replyCount ?: 0L
        // When exactly two sub-replies are shown and more exist, this asks for 4; any other state
        // asks for 8. The number is passed as the expend argument of loadCommentDetail.
        if ((list?.size ?: 0) == 2 && replyCount > 2) {
            Logger.i(tag, "onShowAllReplyClick expend 4")
            loadReplies(false, 4)
        } else {
            Logger.i(tag, "onShowAllReplyClick expend 8")
            loadReplies(false, 8)
        }
    }

    private fun loadReplies(top: Boolean, expend: Int) {
        val bid = replyToComment.cbid.toString()
        // Both the comment id and the reply id sent to loadCommentDetail are this row's replyId.
        val commentId = replyToComment.replyId ?: ""
        val replyId = replyToComment.replyId ?: ""
        var startId = ""
        // When paging, the last shown sub-reply's id becomes the start id. With top set, or an
        // empty list, startId stays empty and the response replaces the whole list.
        if (!top) {
            replyListAdapter?.replies?.takeIf {
                it.isNotEmpty()
            }?.let {
                startId = it.lastOrNull()?.replyId ?: ""
            }
        }
        // Every call attaches a new observer to the LiveData that comes back, bound to the
        // activity's lifecycle.
        viewModel?.loadCommentDetail(bid, commentId, replyId, startId, expend)
            ?.observe(activity as LifecycleOwner) {
                handleLoadReplies(startId, it)
            }
    }

    /**
     * An empty startId means a full refresh from headReply: the count and list are replaced and
     * the counters and expand link are rebuilt. Any other startId appends the returned page.
     */
    private fun handleLoadReplies(startId: String, it: XXResponseBody<BookCommentDetail>) {
        if (it.code == 0) {
            val detail = it.data
            val headReply = detail?.headReply
            val targetList = headReply?.subReplyList
            if (TextUtils.isEmpty(startId)) {
                if (headReply != null) {
                    // Writing into the bound item keeps a later rebind of this row consistent with
                    // the refreshed list.
                    replyToComment.replyCount = headReply.replyCount
                    replyToComment.subReplyList = headReply.subReplyList
                    replyListAdapter?.replaceReplies(replyToComment.subReplyList)
                    initReplyViews()
                    initShowAllReply()
                }
            } else {
                replyListAdapter?.addReplies(targetList)
                // Only the text and visibility change here; the count stays as loaded, so the link
                // disappears once the list has caught up.
                updateShowAllReplyText()
            }
        } else {
            // A non-zero code leaves the list untouched and shows the server message in a toast.
            ReaderToast.makeTextWithMessage(activity, it.msg, Toast.LENGTH_LONG).show()
        }
    }

    private fun updateShowAllReplyText() {
        val replyCount = replyToComment.replyCount ?: 0L
        val list = replyListAdapter?.replies
        // For example, a replyCount of 10 with 6 shown keeps the link and changes its text to
        // "展开更多"; with 10 shown, the link is hidden.
        if (replyCount <= (list?.size ?: 0)) {
            showAllReply?.visibility = View.GONE
        } else {
            showAllReply?.text = "展开更多"
        }
    }

    private fun reportComment(activity: FragmentActivity?, commentId: String?, bid: Long?) {
        // A user who is not logged in is only sent to login; the report is not resumed afterwards.
        if (!LoginManager.isLogin()) {
            Logger.i(tag, "reportComment start login.")
            (activity as? ReaderBaseActivity)?.startLogin()
        } else if (activity != null && commentId != null && bid != null) {
            UnifyReport(activity, commentId).reportExtra(bid.toString(), 1190)
        } else {
            Logger.i(tag, "reportComment illegal params.")
        }
    }

    private fun initLikeViews() {
        val likeCount = replyToComment.likeCount
        // A null or non-positive like count shows the "赞" label instead of a number.
        if (likeCount != null && likeCount > 0) {
            agreeTV?.text = "$likeCount"
        } else {
            agreeTV?.text = "赞"
        }
        val zan = replyToComment.selfLike
        // Only an explicit true counts as liked; null is treated as not liked.
        if (zan == true) {
            agreeIcon?.setImageResource(R.drawable.praise_on_icon)
            agreeTV?.isSelected = true
        } else {
            agreeTV?.isSelected = false
            agreeIcon?.setImageResource(R.drawable.praise_off_icon)
        }
        commentAgreeGroup?.setOnClickListener {
            // The agree icon is the view the like animation starts from.
            likeComment(activity as ReaderBaseActivity, replyToComment, agreeIcon!!)
            EventTrackAgent.onClick(it)
        }

        StatisticsBinder.bindStatistical(
            commentAgreeGroup,
            AppStaticButtonStat(
                "like",
                StatisticsUtils.buildBidJson(replyToComment.cbid?.toString())
            )
        )
    }

    private fun initContent() {
        replyContentTV?.text = replyToComment.replyContent
        // Returning true consumes the long press, so no click fires after the bubble opens.
        replyContentTV?.setOnLongClickListener {
            showReportPopupWindow(it)
            true
        }
    }

    private fun bindUser(activity: FragmentActivity) {
        val user = replyToComment.user
        YWImageLoader.displayImageWithConfigAndProgress(
            avatarImgView, user?.avatar, YWImageOptionUtil.getInstance().userCenterConfig()
        )
        // Only authors with a jump url get a clickable avatar
        if (user?.isAuthor == true && !TextUtils.isEmpty(user?.authorQurl)) {
            avatarImgView?.setOnClickListener {
                onAuthorAvatarClick(user, it)
            }
        } else {
            avatarImgView?.setOnClickListener(null)
        }
        userNameTV?.text = user?.name

        // The tag group gets three separate flags from the user: author, fan title with level, and
        // reviewer.
        ugcTagViewGroup?.setAuthor(user?.isAuthor == true)
        ugcTagViewGroup?.setBookFans(user?.title, user?.titleLevel)
        ugcTagViewGroup?.setCommentOfficer(user?.bookReviewer == true)
    }

    private fun onAuthorAvatarClick(user: BookCommentDetailUser?, it: View?) {
        URLCenter.excuteURL(activity, user?.authorQurl)
        EventTrackAgent.onClick(it)
    }

    private fun likeComment(
        activity: ReaderBaseActivity,
        replyToComment: ReplyToComment,
        animView: View
    ) {
        // The activity's content view is handed to the helper as the root for the touch animation.
        val contentView = activity.window.findViewById<View>(android.R.id.content)
        val entity = CommentSupportHelper.Entity(
            CommentSupportHelper.SupportState(
                replyToComment.selfLike ?: false,
                replyToComment.likeCount?.toInt() ?: 0
            ), CommentSupportHelper.AnimTouchView(animView, contentView),
            replyToComment.cbid?.toString() ?: "", replyToComment.replyId ?: ""
        )
        // The callback stores the new liked state and count on the model, then redraws the like
        // views from it.
        supportHelper.clickSupport(activity, entity) {
            replyToComment.selfLike = it.supported
            replyToComment.likeCount = it.count.toLong()
            initLikeViews()
        }
    }

    private fun showReportPopupWindow(view: View) {
        val bubble = LongClickBubble(activity as Context)
        bubble.bindPageId("book_review_detail")
        // Only a reply with host set to true offers delete; every other reply offers report.
        if (replyToComment.host == true) {
            bubble.setReplyAction("删除") {
                deleteCurrentReply()
            }
            bubble.bindStatistics(
                AppStaticButtonStat(
                    "delete",
                    StatisticsUtils.buildBidJson(replyToComment.cbid?.toString())
                )
            )
        } else {
            bubble.setReplyAction("举报") {
                reportComment(activity, replyToComment.replyId, replyToComment.cbid)
            }
            bubble.bindStatistics(
                AppStaticButtonStat(
                    "report",
                    StatisticsUtils.buildBidJson(replyToComment.cbid?.toString())
                )
            )
        }
        bubble.showAt(view)
    }

    private fun deleteCurrentReply() {
        // A reply without an id cannot be deleted, so the bubble action does nothing.
        val replyId = replyToComment.replyId ?: return
        // The row's position in the page's list is the index the view model reports as deleted.
        val index = rootView?.let { (it.parent as? RecyclerView)?.getChildAdapterPosition(it) } ?: -1
        // Unlike sub-reply deletion, nothing is removed locally here; the view model only gets the
        // row's adapter index, or -1 when the row is not attached.
        viewModel?.deleteReply(index, replyToComment.cbid.toString(), replyId)
    }

    fun showReplyDialog(
        replyToComment: ReplyToComment,
        targetUser: User?,
        observer: Observer<XXResponseBody<Any>>
    ) {
        // The parameter shadows the field, so for a sub-reply the hint and review source come from
        // that sub-reply, while sendReply still reads the row's own item.
        val hintStr = "回复@${replyToComment.user?.name}"
        val toolsList = ArrayList<BaseExtToolsBundle>()
        var builder = CommonReplyDialog.Builder()
            .setHint3(hintStr)
            .setReviewSource(replyToComment.cbid.toString())
            .setToolBundles(toolsList)
            .setSendListener(object : ReplySendListener {
                override fun onSend(
                    content: String?,
                    selectedTools: MutableList<BaseExtToolsBundle>?
                ): Boolean {
                    sendReply(content, targetUser, observer)
                    return true
                }

                override fun onCancel() {}
            })
            .setMaxLength(500L)
        // The dialog is built against the activity captured in bindItem.
        val dialog = builder.build(activity)

        dialog.setStatistical(AppStaticDialogStat("book_review_detail_reply_window"))
        dialog.show()
    }

    fun sendReply(
        content: String?,
        targetUser: User?,
        observer: Observer<XXResponseBody<Any>>
    ) {
        // A missing activity, missing content or missing cbid drops the send silently, with no
        // toast.
        if (activity == null || content == null || replyToComment.cbid == null) return
        val replyCall = viewModel?.replyComment(
            targetUser?.name,
            content,
            replyToComment.cbid!!.toString(),
            replyToComment.replyId
        )
        // Results are delivered to the shared replyObserver while the activity is at least
        // started.
        replyCall?.observe(activity!!, observer)

    }

    private fun onReplySent(data: XXResponseBody<Any>?) {
        // A null response also counts as a failure here, because its code reads as null rather
        // than 0.
        if (data?.code != 0) {
            ReaderToast.makeTextWithMessage(activity, data?.msg, Toast.LENGTH_LONG).show()
        } else {
            ReaderToast.makeTextWithMessage(activity, "回复成功", Toast.LENGTH_LONG).show()
            // After 500 ms the sub-reply list is reloaded from the top with two items, which
            // replaces the list and recomputes the counters.
            replyListRV?.postDelayed({
                loadReplies(true, 2)
            }, 500L)

        }
    }

    /**
     * A comment owner gets the first visible sub-reply row tinted, with only its top corners
     * rounded. Anyone else gets the whole row tinted. In both cases the earlier background is put
     * back after 2000 ms.
     */
    fun highlight(isCommentOwner: Boolean) {
        if (isCommentOwner) {
            val radius = YWCommonUtil.dpToPx(4f).toFloat()
            val drawable = ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadii(radius, radius, 0f, 0f)
                .setSolidColor(
                    YWResUtil.getColor(
                        activity, R.color.common_color_yellow200
                    )
                )
                .build()
            val layoutManager = replyListRV?.layoutManager
            // getChildAt(0) returns the first attached child view, which may not be adapter
            // position 0 after scrolling.
            val childAt = layoutManager?.getChildAt(0)
            val bg = childAt?.background
            childAt?.background = drawable
            rootView?.postDelayed({
                childAt?.background = bg
            }, 2000L)
        } else {
            // The previous background is captured before tinting so the delayed action can restore
            // it.
            val bg = rootView?.background
            rootView?.setBackgroundColor(
                YWResUtil.getColor(
                    activity,
                    R.color.common_color_yellow200
                )
            )
            rootView?.postDelayed({
                rootView?.background = bg
            }, 2000L)
        }
    }
}
