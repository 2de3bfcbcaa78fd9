/*
 * Binds one row of a paragraph-comment reply list. The row shows the commenter's avatar, name,
 * tags, the reply text with a grayed reply-to prefix, time, IP location, reply count and like
 * state. bindItem wires three actions: a tap opens the shared view model's reply dialog, a long
 * press opens a bubble with delete or report, and the like area goes through CommentSupportHelper.
 * That helper's callback writes the new state into the ReplyInfo and redraws the like views.
 * bindItem also records the item view in rootView, so highlight() does nothing until a bind has
 * happened.
 */
package com.xx.reader.paracomment.reply.item

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.Init
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.common.utils.Utility
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.module.sns.reply.util.ReplyUtil
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.bookcomment.helper.CommentSupportHelper
import com.xx.reader.common.report.UnifyReport
import com.xx.reader.paracomment.reply.XXParaCommentReplyViewModel
import com.xx.reader.paracomment.reply.bean.Note
import com.xx.reader.paracomment.reply.bean.ReplyInfo
import com.xx.reader.paracomment.reply.entity.ToReplyInfo
import com.xx.reader.ugc.UgcTagViewGroup
import com.xx.reader.utils.IpLocalUtil
import com.xx.reader.widget.LongClickBubble
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * The nullable note supplies cbid, which serves as the book id for likes, statistics and reports.
 */
class XXReplyListViewBindItem(val note: Note?, bean: ReplyInfo) : BaseCommonViewBindItem<ReplyInfo>(
    bean
) {
    private val supportHelper = CommentSupportHelper()

    /**
     * Builds the helper entity from the current like state, treating a null flag as not liked and
     * a null count as 0, with "0" for a missing cbid or ugcId. The callback mutates replyInfo, so
     * a later rebind shows the same state.
     */
    private fun clickSupport(
        activity: ReaderBaseActivity,
        holder: CommonViewHolder,
        replyInfo: ReplyInfo
    ) {
        val ivAgree = holder.getView(R.id.ivAgree) as ImageView
        val entity = CommentSupportHelper.Entity(
            CommentSupportHelper.SupportState(
                replyInfo.isSupport ?: false, replyInfo.supportCount ?: 0
            ),
            CommentSupportHelper.AnimTouchView(ivAgree, holder.itemView),
            note?.cbid ?: "0",
            replyInfo.ugcId ?: "0"
        )
        supportHelper.clickSupport(
            activity, entity
        ) {
            replyInfo.isSupport = it.supported
            replyInfo.supportCount = it.count
            updateSupportView(holder, replyInfo)
        }
    }

    private fun updateSupportView(
        holder: CommonViewHolder,
        replyInfo: ReplyInfo
    ) {
        val tvAgreeCount = holder.getView(R.id.tvAgreeCount) as TextView
        val ivAgree = holder.getView(R.id.ivAgree) as ImageView
        // A count of 0 or null shows the "赞" label instead of a number: supportCount 3 shows "3",
        // null shows the label.
        if ((replyInfo.supportCount ?: 0) > 0) {
            tvAgreeCount.text = (replyInfo.supportCount ?: 0).toString()
        } else {
            tvAgreeCount.text = "赞"
        }
        if (replyInfo.isSupport == true) {
            ivAgree.setImageResource(R.drawable.praise_on_icon)
            tvAgreeCount.isSelected = true
        } else {
            tvAgreeCount.isSelected = false
            ivAgree.setImageResource(R.drawable.praise_off_icon)
        }
    }

    /**
     * Returns false without binding anything when the bean or its originalUser is null. The view
     * model is scoped to the activity, so every row of that activity shares one instance.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // The host must be a ReaderBaseActivity, because the like, login and bubble paths need it.
        val mActivity = activity as ReaderBaseActivity
        // Kept so that highlight() can tint this row after binding.
        rootView = holder.itemView
        val replyInfo = bean ?: return false
        val user = replyInfo.originalUser ?: return false
        val viewModel = ViewModelProvider(activity).get(
            XXParaCommentReplyViewModel::class.java
        )
        val ivAvatar = holder.getView(R.id.ivAvatar) as ImageView
        val ivAvatarDress = holder.getView(R.id.ivAvatarDress) as ImageView
        val tvUserName = holder.getView(R.id.tvUserName) as TextView
        val tvReplyContent = holder.getView(R.id.tvReplyContent) as TextView
        val tvTime = holder.getView(R.id.tvTime) as TextView
        val tvLocalInfo = holder.getView(R.id.xx_tv_ip_local_info) as TextView
        val tvCommentCount = holder.getView(R.id.tvCommentCount) as TextView
        val bgComment = holder.getView(R.id.bgComment) as View
        val bgSupport = holder.getView(R.id.bgAgree) as View
        YWImageLoader.displayImageWithConfig(
            ivAvatar, user.icon,
            YWImageOptionUtil.getInstance().userCenterConfig()
        )
        // Listeners are cleared when there is no profile link, because holder views are reused and
        // would otherwise keep the click target of an earlier row.
        if (!TextUtils.isEmpty(user.userQurl)) {
            ivAvatar.setOnClickListener { v ->
                URLCenter.excuteURL(mActivity, user.userQurl)
                EventTrackAgent.onClick(v)
            }
            tvUserName.setOnClickListener { v ->
                URLCenter.excuteURL(mActivity, user.userQurl)
                EventTrackAgent.onClick(v)
            }
        } else {
            ivAvatar.setOnClickListener(null)
            tvUserName.setOnClickListener(null)
        }
        YWImageLoader.displayImage(
            ivAvatarDress, user.avatarDressUrl
        )
        tvUserName.text = user.name
        tvReplyContent.text = buildContentText(replyInfo)
        tvTime.text = Utility.formatTime(replyInfo.createTime ?: 0)
        tvLocalInfo.text = IpLocalUtil.validOrEmpty(user.ipInfo)
        // Same rule as the like count: a zero or missing count shows the "回复" label.
        if ((replyInfo.replyCount ?: 0) > 0) {
            tvCommentCount.text = (replyInfo.replyCount ?: 0).toString()
        } else {
            tvCommentCount.text = "回复"
        }
        bindUgcTags(holder)
        updateSupportView(holder, replyInfo)
        bgSupport.setOnClickListener { v ->
            clickSupport(mActivity, holder, replyInfo)
            EventTrackAgent.onClick(v)
        }

        // Returning true consumes the long press, so the row's click listener does not also fire.
        holder.itemView.setOnLongClickListener { v ->
            showReportPopupWindow(mActivity, viewModel, v, replyInfo)
            true
        }
        // If replyDialog is unset, the tap only records the click. Missing fields are passed as
        // empty strings.
        holder.itemView.setOnClickListener { v ->
            viewModel.replyDialog?.showReplyDialog(
                ToReplyInfo(
                    replyInfo.ugcId ?: "",
                    user.name ?: "",
                    user.icon ?: "",
                    replyInfo.originalContent ?: ""
                )
            )
            EventTrackAgent.onClick(v)
        }
        StatisticsBinder.bindStatistical(bgSupport, AppStaticButtonStat("like", AppStaticUtils.buildBidJson(note?.cbid)))
        StatisticsBinder.bindStatistical(holder.itemView) { dataSet ->
            dataSet.put("pdid", "paragraph_review_detail")
            dataSet.put("dt", "button")
            dataSet.put("did", "reply")
            dataSet.put("x2", "3")
            dataSet.put("x5", com.qq.reader.common.stat.spider.AppStaticUtils.buildBidJson(note?.cbid))
        }
        return true
    }

    /**
     * Example: prefixContent "A" and content "hi" give "回复@A：hi". The gray span covers the first 5
     * characters, which is the prefix length. With no prefix, no span is set.
     */
    private fun buildContentText(replyInfo: ReplyInfo): CharSequence {
        val prefix = if (!TextUtils.isEmpty(replyInfo.prefixContent)) {
            "回复@" + replyInfo.prefixContent + "："
        } else {
            ""
        }
        val spannableString = SpannableString(prefix + (replyInfo.originalContent ?: ""))
        if (!TextUtils.isEmpty(prefix)) {
            spannableString.setSpan(
                ForegroundColorSpan(Init.applicationContext.resources.getColor(R.color.common_color_gray400)),
                0,
                prefix.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        return spannableString
    }

    /**
     * Reads the user from the bean again. Null flags count as false, so a missing user shows no
     * author or reviewer tag.
     */
    private fun bindUgcTags(holder: CommonViewHolder) {
        val user = bean?.originalUser
        val ugcTagViewGroup = holder.getView(R.id.ugc_tag_view_group) as UgcTagViewGroup
        ugcTagViewGroup.setAuthor(user?.author == true)
        ugcTagViewGroup.setBookFans(user?.title,user?.titleLevel)
        ugcTagViewGroup.setCommentOfficer(user?.bookReviewer == true)
        StatisticsBinder.bindStatistical(ugcTagViewGroup.ugcCommentOfficerTag) { dataSet ->
            dataSet.put("pdid", "paragraph_review_detail")
            dataSet.put("dt", "button")
            dataSet.put("did", "evaluator")
            dataSet.put("x2", "3")
        }
    }

    /**
     * Null until the first bindItem call.
     */
    private var rootView: View? = null
    /**
     * Guards against starting a second tint and timer while one is still pending.
     */
    private var highlighted = false

    // Tints the bound item for two seconds, then restores its normal background
    fun highlight() {
        if (highlighted) {
            return
        }
        val v = rootView ?: return
        highlighted = true
        v.background = YWResUtil.getDrawable2(
            v.context, R.drawable.skin_yellow200
        )
        // 20 * 255 / 100 is 51 in integer math, about 20% opacity. mutate() keeps the alpha change
        // from reaching other users of the same drawable.
        v.background.mutate().alpha = 20 * 255 / 100
        v.postDelayed({
            highlighted = false
            // Resets alpha on the tinted drawable before the normal gray background replaces it.
            v.background.mutate().alpha = 255
            v.background = YWResUtil.getDrawable2(
                v.context,
                R.drawable.skin_gray0
            )
            // The restore also sends a click event for the row.
            EventTrackAgent.onClick(v)
        }, 2000)
    }

    /**
     * Offers delete when the reply's guid matches the current user, and report otherwise. A
     * missing guid is checked as an empty string.
     */
    private fun showReportPopupWindow(
        activity: ReaderBaseActivity,
        viewModel: XXParaCommentReplyViewModel,
        view: View,
        replyInfo: ReplyInfo
    ) {
        val bubble = LongClickBubble(activity)
        val replyUser = replyInfo.originalUser
        //如果本人 显示删除按钮
        val isSelf = ReplyUtil.isSelf(replyUser?.guid?.toString() ?: "")
        if (isSelf) {
            bubble.setReplyAction("删除") {
                // When offline, only a toast is shown and no delete is requested.
                if (!NetWorkUtil.isNetworkAvailable(activity)) {
                    ReaderToast.makeTextWithMessage(activity, "出错啦，请稍后重试", 0).show()
                } else {
                    // Deletion is handed to the view model's delReply with this row's position and
                    // ugcId. If delReply is unset, nothing happens.
                    viewModel.delReply?.onReplyDeleted(
                        itemPosition,
                        replyInfo.ugcId ?: ""
                    )
                }
            }
            StatisticsBinder.bindStatistical(bubble.getReplyLayout()) { dataSet ->
                dataSet.put("pdid", "paragraph_review_detail")
                dataSet.put("dt", "button")
                dataSet.put("did", "delete")
                dataSet.put("x2", "3")
                dataSet.put("x5", com.qq.reader.common.stat.spider.AppStaticUtils.buildBidJson(note?.cbid))
            }
        } else {
            bubble.setReplyAction("举报") {
                // Reporting needs login. Without it, login is started and no report is sent, so
                // the user must long-press again.
                if (LoginManager.isLogin()) {//举报评论
                    // cbid is parsed as a Long, and a missing note gives 0.
                    sendReport(activity, replyInfo.ugcId ?: "0", note?.cbid?.toLong() ?:0)
                } else {
                    activity.startLogin()
                }
            }
            StatisticsBinder.bindStatistical(bubble.getReplyLayout()) { dataSet ->
                dataSet.put("pdid", "paragraph_review_detail")
                dataSet.put("dt", "button")
                dataSet.put("did", "report")
                dataSet.put("x2", "3")
                dataSet.put("x5", com.qq.reader.common.stat.spider.AppStaticUtils.buildBidJson(note?.cbid))
            }
        }
        bubble.showAt(view)
    }

    /**
     * Sends the report for the reply id, with the book id as a string and the fixed code 1190.
     */
    private fun sendReport(activity: FragmentActivity, targetId: String, bookId: Long) {
        UnifyReport(activity, targetId).reportExtra(bookId.toString(),
            1190)
    }

    override fun getLayoutId() = R.layout.xx_layout_para_comment_reply_list_item
}
