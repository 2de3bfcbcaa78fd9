/*
 * Backs a ListView of a comment's replies. The first row is the original floor-one comment and
 * every later row is a reply taken from replyList. Callers feed it through setCommentInfo,
 * setSourceId and addReplies. getView inflates one shared layout, shows either its header part or
 * its post part depending on the row, and caches the view lookups in ViewHolder. Reply rows open
 * the user's page when the avatar or name is tapped, open the reply panel through UgcService on a
 * tap, and open a report or delete popup on a long press. Their praise button changes the row at
 * once and then calls UgcService. sourceId and commentInfo are used by all of these actions, so
 * both should be set before rows bind.
 */
package com.xx.reader.ugc.bookclub.adapter

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonWithPdidStat
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener
import com.qq.reader.module.sns.reply.util.ReplyUtil
import com.qq.reader.share.MiscService
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.AlertDialog
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.popup.AgreePopupWindow
import com.qq.reader.view.popup.PopupWindowWithArrow
import com.qq.reader.widget.UserCircleImageView
import com.xx.reader.R
import com.xx.reader.api.bean.PostReplyDetailModel.CommentInfo
import com.xx.reader.api.bean.PostReplyDetailModel.Reply
import com.xx.reader.api.bean.PostReplyDetailModel.User
import com.xx.reader.api.listener.PostDeleteListener
import com.xx.reader.api.listener.PostPraiseListener
import com.xx.reader.ugc.UgcService
import com.xx.reader.ugc.UgcTagViewGroup
import com.xx.reader.ugc.bookclub.PostReplyDetailActivity
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.getDrawableFromRes
import com.ixlefen.component.imageloader.YWImageLoader

import java.util.ArrayList

/**
 * Needs an Activity context. Taps cast it to Activity, deletion casts it to
 * PostReplyDetailActivity, and praising while logged out casts it to ReaderBaseActivity.
 * fragmentManager is only used to show the reply panel.
 */
class PostReplyDetailAdapter(
    private val context: Context,
    private val fragmentManager: FragmentManager,
) : BaseAdapter() {

    /**
     * Floor-one comment shown in row 0, and the source of postId, commentId and postTag for reply
     * actions. While it is null, the header row is not filled and the reply-panel taps do nothing.
     */
    private var commentInfo: CommentInfo? = null

    /**
     * Set by callers. This class only reads it, inside the delete callback, and never changes it.
     */
    var totalCount = 0

    /**
     * When true, row 0 shows the link to the full post and row 1 gets a temporary highlight. It is
     * read at bind time, so a change needs a list refresh to show.
     */
    var showReplyButton = false

    /**
     * Passed to every UgcService call, to share/report and to the statistics payloads, so
     * setSourceId should run before any row binds or any user action.
     */
    private var sourceId = ""
    /**
     * Called after a reply is removed from replyList and before the list refreshes.
     */
    private var deleteListener: OnReplyDeleteListener? = null

    /**
     * 回复列表
     */
    val replyList = ArrayList<Reply>()

    /**
     * Callback for a successful delete. It carries no arguments, so the host reads replyList or
     * its own state to learn what changed.
     */
    interface OnReplyDeleteListener {
        fun onReplyDeleted()
    }

    /**
     * 更新点赞图标文字对应的样式
     */
    private fun updatePraiseView(
        isSelfPraise: Boolean,
        itemTxtPariseCount: TextView,
        pariseImageView: ImageView,
    ) {
        // The praised state uses the self icon and the negative colour. Otherwise it uses the
        // plain icon and the neutral colour passed through adjustColorAlpha(0.48f), the same
        // treatment the user names get.
        if (isSelfPraise) {
            getDrawableFromRes(R.drawable.ugc_praise_self, context)?.let {
                pariseImageView.background = it
            }
            itemTxtPariseCount.setTextColor(ResourcesCompat.getColor(context.resources, R.color.negative_content, null))
        } else {
            getDrawableFromRes(R.drawable.ugc_praise_icon, context)?.let {
                pariseImageView.setBackground(it)
            }
            itemTxtPariseCount.setTextColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.neutral_content_medium,
                    null
                ).adjustColorAlpha(0.48f)
            )
        }
    }

    /**
     * Builds a new popup on each long press. Ownership is judged by ReplyUtil.isSelf on the reply
     * author's guid, not the floor-one commenter's. The owner sees Delete, anyone else sees
     * Report, and Share is hidden in both cases.
     */
    private fun showPopupMenu(user: User, v: View, reply: Reply) {
        val window = PopupWindowWithArrow(context, true)
        val menuView =
            LayoutInflater.from(context)
                .inflate(R.layout.popup_quick_menu_paragraph_comment, null, false)
        val isSelf = ReplyUtil.isSelf(user.guid)

        val llShare = menuView.findViewById<LinearLayout>(R.id.ll_share)
        val llReport = menuView.findViewById<LinearLayout>(R.id.ll_report)
        val llDelete = menuView.findViewById<LinearLayout>(R.id.ll_delete)

        llShare.visibility = View.GONE
        // postId and replyId fall back to empty strings so the statistics JSON can still be built
        // when either is null.
        val postId = commentInfo?.postId ?: ""
        val replyId = reply.replyId ?: ""

        if (isSelf) {
            llDelete.visibility = View.VISIBLE
            llReport.visibility = View.GONE

            StatisticsBinder.bindStatistical(
                llDelete,
                AppStaticButtonWithPdidStat(
                    "reply_detail",
                    "respond_delete",
                    StatisticsUtils.buildRespondJson(sourceId, postId, replyId)
                )
            )

            // Dismisses the menu first, then asks for confirmation. Only the positive button calls
            // deleteReply, and the negative button's handler is empty.
            llDelete.setOnClickListener {
                window.dismiss()
                val dialog =
                    AlertDialog.Builder(context)
                        .setTitle("确认删除评论")
                        .setMessage("删除后评论将不再展示，无法找回")
                        .setPositiveButton(
                            "确认删除"
                        ) { _, _ ->
                            deleteReply(reply)
                        }.setNegativeButton("取消") { _, _ ->

                        }.create()
                // The dialog height comes from a dimension resource.
                dialog.setDialogHeight(
                    context.resources.getDimensionPixelOffset(
                        R.dimen.main_back_dialog_height
                    )
                )
                dialog.show()
            }
        } else {
            llReport.visibility = View.VISIBLE
            llDelete.visibility = View.GONE

            StatisticsBinder.bindStatistical(
                llReport,
                AppStaticButtonWithPdidStat(
                    "reply_detail",
                    "respond_report",
                    StatisticsUtils.buildRespondJson(sourceId, postId, replyId)
                )
            )

            // Report goes through MiscService.shareWithLogin with the reply's commentId, or an
            // empty string if it is null. The context must be an Activity for the cast.
            llReport.setOnClickListener {
                MiscService.shareWithLogin(context as Activity, sourceId, reply.commentId ?: "", 1191)
                window.dismiss()
            }
        }

        // Focus is disabled and the window is shown anchored on the long-pressed view.
        window.setContent(menuView)
        window.setFocusable(false)
        window.show(v, 44, 0)
    }

    /**
     * Deletes on the server first and changes local data only in onSuccess. The removal, the
     * listener call and the refresh run through runOnUiThread, so replyList and the ListView
     * change together on the UI thread. The cast means this path requires the adapter to be hosted
     * by PostReplyDetailActivity.
     */
    private fun deleteReply(reply: Reply) {
        UgcService.deletePost(sourceId, reply.replyId, 2, object : PostDeleteListener {
            override fun onSuccess() {
                (context as PostReplyDetailActivity).runOnUiThread {
                    // 从数据列表中移除
                    replyList.remove(reply)
                    // 通知回复被删除
                    deleteListener?.onReplyDeleted()
                    if (totalCount == 0) {
                        notifyDataSetChanged()
                    } else {
                        notifyDataSetChanged()
                    }
                    ReaderToast.makeTextWithMessage(context, "删除成功", Toast.LENGTH_SHORT).show()
                }
            }

            // A failed delete leaves replyList and the rows as they were and shows no message.
            override fun onFailed(code: Int, errorMsg: String) {
            }

        })
    }

    /**
     * Toggles the praise state at once: the Reply object, the count text and the icon change
     * before the server call. Both callbacks only log, so the local state stays toggled whatever
     * the server answers. The Reply is the same object held in replyList, so later binds of this
     * row read the updated support and likeCount.
     */
    private fun doPraise(
        itemTxtPariseCount: TextView,
        pariseImageView: ImageView,
        itemPariseContainer: RelativeLayout,
        reply: Reply,
    ) {
        if (reply.support) {
            reply.support = false
            // Example: likeCount 1 with support true becomes 0, and the label goes back to the
            // placeholder text instead of a number.
            reply.likeCount-- // 取消点赞，数量减1
            itemTxtPariseCount.text = if (reply.likeCount == 0) "点赞"
            else StringFormatUtil.formatCount(reply.likeCount)
            updatePraiseView(false, itemTxtPariseCount, pariseImageView)
            // Operate type 4 is sent when support is cleared, and 3 when it is set below.
            UgcService.replyPraise(
                sourceId,
                reply.replyId,// 回复id用于点赞回复
                4,
                object : PostPraiseListener {
                    override fun onSuccess() {
                        Logger.e(
                            "PostReplyDetailAdapter", "doPraise success, operateType = 4", true
                        )
                    }

                    override fun onFailed(errorCode: Int, errorMsg: String) {
                        Logger.e(
                            "PostReplyDetailAdapter", "doPraise fail, operateType = 4", true
                        )
                    }
                })
        } else {
            reply.support = true
            // Example: likeCount 0 becomes 1, and the label shows the formatted count.
            reply.likeCount++ // 点赞，数量加1
            itemTxtPariseCount.text = StringFormatUtil.formatCount(reply.likeCount)
            updatePraiseView(true, itemTxtPariseCount, pariseImageView)
            UgcService.replyPraise(
                sourceId,
                reply.replyId,// 回复id用于点赞回复
                3,
                object : PostPraiseListener {
                    override fun onSuccess() {
                        Logger.e(
                            "PostReplyDetailAdapter", "doPraise success, operateType = 3", true
                        )
                    }

                    override fun onFailed(errorCode: Int, errorMsg: String) {
                        Logger.e(
                            "PostReplyDetailAdapter", "doPraise fail, operateType = 3", true
                        )
                    }
                })
            // Only the praise action shows the agree popup. Cancelling does not.
            AgreePopupWindow.show(context as Activity, itemTxtPariseCount, itemPariseContainer)
        }
    }

    /**
     * Never below 1: with no replies the list still has the header row.
     */
    override fun getCount(): Int {
        // 列表数量 = 回复数 + 1（①楼原评）
        return replyList.size + 1
    }

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * getViewTypeCount is not overridden, so BaseAdapter's single view type applies and header and
     * reply rows recycle each other's views. This is why getView sets the visibility of both parts
     * on every bind.
     */
    override fun getItemViewType(position: Int): Int {
        // 0: ①楼原评头部，1: ②~N楼回复
        return if (position == 0) 0 else 1
    }

    /**
     * Position p ≥ 1 maps to replyList[p - 1], e.g. position 3 is replyList[2]. Position 0 also
     * reads replyList[0], which needs at least one reply. getView does not call this for row 0 and
     * binds it from commentInfo instead.
     */
    override fun getItem(position: Int): Reply {
        return if (getItemViewType(position) == 0) {
            replyList[0]
        } else {
            replyList[position - 1]
        }
    }

    /**
     * 设置评论信息（①楼原评）
     */
    fun setCommentInfo(info: CommentInfo?) {
        // Does not refresh the list. Call notifyDataSetChanged, or addReplies, afterwards so row 0
        // rebinds.
        this.commentInfo = info
    }

    /**
     * 设置sourceId
     */
    fun setSourceId(sourceId: String) {
        this.sourceId = sourceId
    }

    /**
     * 设置回复删除监听器
     */
    fun setOnReplyDeleteListener(listener: OnReplyDeleteListener) {
        this.deleteListener = listener
    }

    /**
     * 添加回复数据（②楼开始）
     */
    fun addReplies(replies: List<Reply>) {
        // Appends in the given order without removing duplicates, so paging callers must not
        // resend replies already added. An empty list still triggers a refresh.
        replyList.addAll(replies)
        notifyDataSetChanged()
    }

    /**
     * Rebinds every field and listener on each call, because convertView may have shown the other
     * kind of row or a different reply. The closures capture this row's item and viewHolder.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder: ViewHolder
        val view: View

        // A new view stores its ViewHolder in the view tag. A recycled view must come from this
        // adapter, because its tag is cast straight back to ViewHolder.
        if (convertView == null) {
            // 首次创建：inflate 并缓存 ViewHolder
            view = LayoutInflater.from(context)
                .inflate(R.layout.post_reply_detail_item, parent, false)

            viewHolder = ViewHolder().apply {
                headerLayout = view.findViewById(R.id.ll_post_reply_detail_header)
                postLayout = view.findViewById(R.id.ll_post_reply_detail_post)
                userAvatar = view.findViewById(R.id.iv_user_avatar)
                userName = view.findViewById(R.id.tv_user_name)
                userTagGroup = view.findViewById(R.id.ugc_tag_view_group)
                publishTime = view.findViewById(R.id.tv_publish_time)
                ipAddress = view.findViewById(R.id.tv_ip_address)
                contentText = view.findViewById(R.id.tv_post_reply_detail_content)

                committerAvatar = view.findViewById(R.id.iv_committer_avatar)
                committerName = view.findViewById(R.id.tv_committer_name)
                committerTagGroup = view.findViewById(R.id.ugc_tag_view_group_committer)
                committerPublishTime = view.findViewById(R.id.tv_publish_time_committer)
                committerIpAddress = view.findViewById(R.id.tv_ip_address_committer)
                extendContent = view.findViewById(R.id.tv_extend_content)
                containerLayout = view.findViewById(R.id.rl_post_reply_container)
                praiseButton = view.findViewById(R.id.praise_btn)
                praiseIcon = view.findViewById(R.id.praise_iv)
                praiseLayout = view.findViewById(R.id.rl_praise)
                floorText = view.findViewById(R.id.tv_floor)
                userAvatarDress = view.findViewById(R.id.iv_user_avatar_dress)
                committerAvatarDress = view.findViewById(R.id.iv_committer_avatar_dress)
                postDetailText = view.findViewById(R.id.tv_post_reply_post_detail)
            }

            view.tag = viewHolder
        } else {
            // 复用：取回 ViewHolder
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }

        // 按 getItemViewType 区分原评与回复
        val itemType = getItemViewType(position)

        if (itemType == 0) {
            // ════════════════════════════════════
            // ① 楼原评
            // ════════════════════════════════════
            viewHolder.headerLayout?.visibility = View.VISIBLE
            viewHolder.postLayout?.visibility = View.GONE
            viewHolder.userAvatar?.setBorderWidth(0)

            commentInfo?.let { info ->
                viewHolder.floorText?.text = "${info.floor}楼"

                // The header requires userInfo to be present. The !! throws for a comment without
                // a user.
                val user = info.userInfo!!
                // Authors and ordinary users get different placeholder images. Both use circular
                // cropping and automatic disk caching.
                val requestOptions: RequestOptions = if (user.author) {
                    RequestOptions()
                        .placeholder(R.drawable.skin_author_page_default_icon)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .circleCrop()
                } else {
                    RequestOptions()
                        .placeholder(R.drawable.skin_user_center_default_user_icon)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .circleCrop()
                }
                Glide.with(context)
                    .load(user.avatar)
                    .apply(requestOptions)
                    .into(viewHolder.userAvatar!!)
                // Avatar and name taps both open user.userQurl through URLCenter, which needs an
                // Activity context.
                viewHolder.userAvatar?.setOnClickListener {
                    URLCenter.excuteURL(context as Activity, user.userQurl)
                }

                // The avatar frame is loaded separately into its own view.
                YWImageLoader.displayImageSized(viewHolder.userAvatarDress, user.avatarDressUrl)

                val name = user.name
                if (name != null && name.isNotEmpty()) {
                    // Names longer than 14 characters are cut to their first 14 plus an ellipsis,
                    // so a 20-character name shows as 17 characters. A name of exactly 14 shows
                    // whole, and a null or empty name shows the placeholder.
                    if (name.length > 14) {
                        viewHolder.userName?.text = name.substring(0, 14) + "..."
                    } else {
                        viewHolder.userName?.text = user.name
                    }
                } else {
                    viewHolder.userName?.text = "用户名"
                }

                // 设置用户标签
                viewHolder.userTagGroup?.setAuthor(user.author)
                viewHolder.userTagGroup?.setCommentOfficer(user.bookReviewer)
                viewHolder.userTagGroup?.setBookFans(user.title, user.titleLevel)
                // Tracks the comment-officer tag with fixed pdid, dt, did and x2 values. Reply
                // rows bind the same payload.
                StatisticsBinder.bindStatistical(viewHolder.userTagGroup?.ugcCommentOfficerTag) { dataSet ->
                    dataSet.put("pdid", "reply_detail")
                    dataSet.put("dt", "button")
                    dataSet.put("did", "evaluator")
                    dataSet.put("x2", "3")
                }

                viewHolder.userName?.setTextColor(
                    ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null)
                        .adjustColorAlpha(0.48f)
                )

                viewHolder.userName?.setOnClickListener {
                    URLCenter.excuteURL(context as Activity, user.userQurl)
                }

                // 设置IP
                viewHolder.ipAddress?.text = info.ipInfo

                // 设置时间
                val createTime = info.createTime
                // Times of zero or less show placeholder text and log an error instead of being
                // formatted.
                if (createTime <= 0) {
                    viewHolder.publishTime?.text = "发表时间"
                    Logger.e(
                        "PostReplyDetailAdapter", "setPublishTime createTime < 0", true
                    )
                } else {
                    viewHolder.publishTime?.text = StringFormatUtil.formatTime(createTime)
                }

                viewHolder.contentText?.text = info.commentContent()

                // The link reads commentInfo again at tap time, so commentInfo must still be
                // non-null when the link is tapped.
                if (showReplyButton) {
                    viewHolder.postDetailText?.visibility = View.VISIBLE
                    viewHolder.postDetailText?.setOnClickListener {
                        UgcService.openPostDetail(context, sourceId, commentInfo!!.postId, null)
                    }
                } else {
                    viewHolder.postDetailText?.visibility = View.GONE
                }
            }
        } else {
            // ════════════════════════════════════
            // ②~N楼 回复
            // ════════════════════════════════════
            viewHolder.headerLayout?.visibility = View.GONE
            viewHolder.postLayout?.visibility = View.VISIBLE

            // Reply rows read from replyList through getItem, that is replyList[position - 1].
            val item = getItem(position)
            val user = item.userInfo

            viewHolder.committerAvatar?.setBorderWidth(0)

            // Reply rows also require userInfo. The !! throws for a reply without a user.
            val requestOptions: RequestOptions = if (user!!.author) {
                RequestOptions()
                    .placeholder(R.drawable.skin_author_page_default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .circleCrop()
            } else {
                RequestOptions()
                    .placeholder(R.drawable.skin_user_center_default_user_icon)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .circleCrop()
            }

            Glide.with(context)
                .load(user.avatar)
                .apply(requestOptions)
                .into(viewHolder.committerAvatar!!)

            viewHolder.committerAvatar?.setOnClickListener {
                URLCenter.excuteURL(context as Activity, user.userQurl)
            }

            YWImageLoader.displayImageSized(viewHolder.committerAvatarDress, user.avatarDressUrl)

            val name = user.name
            if (name != null && name.isNotEmpty()) {
                if (name.length > 14) {
                    viewHolder.committerName?.text = name.substring(0, 14) + "..."
                } else {
                    viewHolder.committerName?.text = user.name
                }
            } else {
                viewHolder.committerName?.text = "用户名"
            }

            viewHolder.committerTagGroup?.setAuthor(user.author)
            viewHolder.committerTagGroup?.setCommentOfficer(user.bookReviewer)
            viewHolder.committerTagGroup?.setBookFans(user.title, user.titleLevel)
            StatisticsBinder.bindStatistical(viewHolder.committerTagGroup?.ugcCommentOfficerTag) { dataSet ->
                dataSet.put("pdid", "reply_detail")
                dataSet.put("dt", "button")
                dataSet.put("did", "evaluator")
                dataSet.put("x2", "3")
            }

            viewHolder.committerName?.setTextColor(
                ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null)
                    .adjustColorAlpha(0.48f)
            )

            viewHolder.committerName?.setOnClickListener {
                URLCenter.excuteURL(context as Activity, user.userQurl)
            }

            viewHolder.committerIpAddress?.text = item.ipInfo

            val createTime = item.createTime
            // A null createTime leaves the time text as it is.
            createTime?.let {
                if (it <= 0) {
                    viewHolder.committerPublishTime?.text = "发表时间"
                    Logger.e(
                        "PostReplyDetailAdapter", "setPublishTime createTime < 0", true
                    )
                } else {
                    viewHolder.committerPublishTime?.text = StringFormatUtil.formatTime(it)
                }
            }

            // Tapping the row or the reply text opens the reply panel for the floor-one comment,
            // with this reply's user name passed in. Nothing happens while commentInfo is null.
            viewHolder.containerLayout?.setOnClickListener {
                commentInfo?.let { info ->
                    UgcService.showPostReplyPanelWithNickname(
                        fragmentManager,
                        sourceId,
                        info.postTag,
                        info.commentId,
                        info.postId,
                        user.name,
                        "postReplyDetail"
                    )
                }
            }

            /**
             * 回复部分内容
             */
            viewHolder.extendContent?.text = buildReplyContent(item)
            // Returning true consumes the long press and opens the popup anchored on the reply
            // text.
            viewHolder.extendContent?.setOnLongClickListener {
                showPopupMenu(user, viewHolder.extendContent!!, item)
                true
            }
            viewHolder.extendContent?.setOnClickListener {
                commentInfo?.let { info ->
                    UgcService.showPostReplyPanelWithNickname(
                        fragmentManager,
                        sourceId,
                        info.postTag,
                        info.commentId,
                        info.postId,
                        user.name,
                        "postReplyDetail"
                    )
                }
            }
            /**
             * 点赞
             */
            if (item.likeCount <= 0) {
                // Counts of zero or less show the placeholder label, which matches doPraise
                // showing it when an unlike reaches 0.
                viewHolder.praiseButton?.text = "点赞"
            } else {
                viewHolder.praiseButton?.text = StringFormatUtil.formatCount(item.likeCount)
            }

            // The icon state comes from the stored support flag, so a row rebound after a tap
            // shows the earlier toggle.
            val isSelfPraise = item.support
            updatePraiseView(isSelfPraise, viewHolder.praiseButton!!, viewHolder.praiseIcon!!)
            val pariseNoDoubleClickListener: INoDoubleOnClickListener
            // When logged in, it praises directly. Otherwise it starts login and registers a
            // login-next task that runs doPraise only when the task receives 1. The deferred call
            // uses the holder captured at this bind. The context must be a ReaderBaseActivity.
            pariseNoDoubleClickListener = object : INoDoubleOnClickListener() {
                override fun onNoDoubleClick(notFastV: View) {
                    if (LoginManager.isLogin()) {
                        doPraise(
                            viewHolder.praiseButton!!,
                            viewHolder.praiseIcon!!,
                            viewHolder.praiseLayout!!,
                            item
                        )
                    } else {
                        (context as ReaderBaseActivity).run {
                            startLogin()
                            setLoginNextTask {
                                if (it == 1) {
                                    doPraise(
                                        viewHolder.praiseButton!!,
                                        viewHolder.praiseIcon!!,
                                        viewHolder.praiseLayout!!,
                                        item
                                    )
                                }
                            }
                        }
                    }
                }
            }
            val postId = commentInfo?.postId ?: ""
            val replyId = item.replyId ?: ""

            // Only the first reply row, and only when showReplyButton is set, gets a tinted
            // background that is put back after 2000 ms. Every other reply bind clears the
            // background to null.
            if (position == 1 && showReplyButton) {
                val shapeDrawable = ColorDrawableUtils.ShapeDrawableBuilder().setSolidColor(
                    YWResUtil.getColor(context, R.color.primary_overlay).adjustColorAlpha(0.24f)
                ).build()

                // If the view is rebound before the previous restore runs, its background is still
                // the earlier highlight. In that case the saved pre-highlight drawable is reused,
                // so a highlight is never recorded as the original. The restore runnable captures
                // this bind's backgroundDrawable.
                val backgroundDrawable =
                    if (viewHolder.highlightBackground != null && view.background === viewHolder.highlightBackground)
                        viewHolder.backgroundBeforeHighlight else view.background
                viewHolder.backgroundBeforeHighlight = backgroundDrawable
                viewHolder.highlightBackground = shapeDrawable

                //设置item的背景色
                view.background = shapeDrawable
                //延迟设置为原来的背景
                view.postDelayed({
                    view.background = backgroundDrawable
                }, 2000)
            } else {
                // 清除背景
                view.background = null
            }

            // Replaces any praise listener left from an earlier bind of this recycled view.
            viewHolder.praiseLayout?.setOnClickListener(pariseNoDoubleClickListener)

            //点赞曝光坑
            viewHolder.praiseLayout?.let {
                // Statistics for the praise area and for the whole row use postId and replyId, or
                // empty strings when they are missing.
                StatisticsBinder.bindStatistical(it, AppStaticButtonWithPdidStat("reply_detail", "reply_likes", StatisticsUtils.buildRespondJson(sourceId, postId, replyId)))
            }

            StatisticsBinder.bindStatistical(view, AppStaticButtonWithPdidStat("reply_detail", "reply", StatisticsUtils.buildRespondJson(sourceId, postId, replyId)))
        }

        return view
    }

    /**
     * When the reply has an extend value, it is prefixed with a reply marker naming it and that
     * marker is coloured. Without one, the plain content is returned unstyled.
     */
    private fun buildReplyContent(reply: Reply): CharSequence {
        val extend = reply.extend
        if (!TextUtils.isEmpty(extend)) {
            val replyStr = " 回复 @$extend: "
            val content = replyStr + reply.commentContent()
            val ss = SpannableStringBuilder(content)
            if (!TextUtils.isEmpty(replyStr)) {
                val foregroundColor =
                    ResourcesCompat.getColor(context.resources, R.color.disabled_content, null)
                if (extend != null) {
                    // The span runs from index 3 to the end of the prefix, skipping the leading
                    // space and the two-character word. Example: extend "Tom" gives a 10-character
                    // prefix, so [3, 10) colours " @Tom: " and the reply text after it keeps the
                    // default colour.
                    ss.setSpan(
                        ForegroundColorSpan(foregroundColor),
                        3, replyStr.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            return ss
        } else {
            return reply.commentContent()
        }
    }

    companion object

    /**
     * 列表项 ViewHolder
     */
    class ViewHolder {
        /**
         * The user* fields hold the row-0 views, and the committer* and praise fields hold the
         * reply-row views. Every holder has both sets because all rows share one layout.
         */
        var headerLayout: android.widget.LinearLayout? = null
        var postLayout: android.widget.LinearLayout? = null

        // 评论内容
        var floorText: TextView? = null
        var userAvatar: UserCircleImageView? = null
        var userName: TextView? = null
        var userAvatarDress: ImageView? = null
        var userTagGroup: UgcTagViewGroup? = null
        var publishTime: TextView? = null
        var ipAddress: TextView? = null
        var contentText: TextView? = null

        //补充内容
        var extendContent: TextView? = null

        //补充内容容器
        var containerLayout: RelativeLayout? = null

        //点赞内容容器
        var praiseLayout: RelativeLayout? = null

        var committerAvatar: UserCircleImageView? = null
        var committerName: TextView? = null
        var committerAvatarDress : ImageView? = null
        var committerTagGroup: UgcTagViewGroup? = null
        var committerPublishTime: TextView? = null
        var committerIpAddress: TextView? = null
        var praiseIcon: ImageView? = null
        var praiseButton: TextView? = null
        var postDetailText: TextView? = null
        /**
         * The drawable set by the latest highlight, compared by identity in getView to detect a
         * restore that has not run yet.
         */
        var highlightBackground: Drawable? = null
        /**
         * The background captured before highlighting. It is reused instead of the current
         * background while a highlight is still shown.
         */
        var backgroundBeforeHighlight: Drawable? = null
    }

}
