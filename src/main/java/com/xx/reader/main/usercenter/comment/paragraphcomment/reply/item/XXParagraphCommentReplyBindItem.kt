/*
 * Binds one row for a reply the user wrote, using the same layout as the comment row but filling
 * it differently. The quote is not clickable, and the title is always the chapter title, hidden on
 * book-review pages. The body starts with a grey "@name：" prefix, and zero or missing counts are
 * left out. Tapping the row on book-review pages opens the root comment's detail with an
 * AnchorInfo that scrolls to this reply. Other pages open the paragraph comment screen, passing
 * the root id and creation time as well. Deletes go to the view model's replyDeleteListener.
 */
package com.xx.reader.main.usercenter.comment.paragraphcomment.reply.item

import android.graphics.drawable.GradientDrawable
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
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.Utility
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.bookcomment.detail.bean.AnchorInfo
import com.xx.reader.main.usercenter.comment.entity.ReplyCommentBean
import com.xx.reader.main.usercenter.comment.paragraphcomment.UserCenterCommentUtil
import com.xx.reader.main.usercenter.comment.paragraphcomment.XXParagraphSecondViewModel
import com.xx.reader.paracomment.reply.entity.ParaTransferInfo
import com.ixlefen.baseutil.YWCommonUtil

class XXParagraphCommentReplyBindItem(private val cbid: String, data: ReplyCommentBean) :
    BaseCommonViewBindItem<ReplyCommentBean>(data) {

    override fun getLayoutId(): Int {
        return R.layout.xx_my_paragraph_comment_comment_item
    }

    /** The row's adapter position at its last bind; the delete listener gets it to remove the row. */
    var position: Int = 0

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        position = holder.adapterPosition
        val pageType = XXParagraphSecondViewModel.getViewModel(activity).pageType
        if (!data.originContent.isNullOrBlank()) {
            val bgQuote = holder.getView<View>(R.id.xx_para_comment_quote_container)
            bgQuote.background = createQuoteBackground()
            bgQuote.visibility = View.VISIBLE
            val quoteText = holder.getView<TextView>(R.id.tv_para_comment_original_content)
            // Here the quote gets no trailing padding and no click listener, and the quote icon is
            // not re-tinted.
            quoteText.text = "     ${data.originContent}"
        } else {
            holder.getView<View>(R.id.xx_para_comment_quote_container).visibility = View.GONE
        }
        // 章节标题
        val chapterTitle = holder.getView<TextView>(R.id.book_name)
        // Set without a null check. Visibility is changed only further down, for book-review
        // pages.
        chapterTitle.text = data.chapterTitle

        // 回复内容
        val contentText = holder.getView<TextView>(R.id.tvContent)
        // Despite its name, maxLength holds the text view's text size. It is passed to
        // parseEmotion just as the comment row does.
        val maxLength = contentText.textSize
        // 评论内容
        contentText.text = EmoUtils.parseEmotion(ReaderApplication.getApplicationImp(), buildContentWithPrefix(data), maxLength)

        // 评论结尾 时间+回复数+热度
        var contentView = holder.getView<TextView>(R.id.tvBottom)
        val timeStamp = Utility.formatCommentTime(data.createTime?:0).toString()
        // Only positive counts are shown. For example, replyCount 0 and supportCount 5 give
        // "<time> 5点赞", and null counts give only the time.
        val comment = if ((data.replyCount?.let { it > 0 } == true)) {
            " ${data.replyCount}评论"
        } else ""
        val like = if ((data.supportCount?.let { it > 0 } == true)) {
            " ${data.supportCount}点赞"
        } else ""
        contentView.text = timeStamp + comment + like

        // 删除
        val viewModel = ViewModelProvider(activity).get(XXParagraphSecondViewModel::class.java)
        holder.getView<View>(R.id.delete_iv).setOnClickListener {
            onDeleteClick(viewModel, this, it)
        }

        holder.itemView.setOnClickListener {
            onItemClick(activity, this, it)
        }
        // 隐藏“书本点评”中书本标题
        if (UserCenterCommentUtil.isBookReview(pageType)) {
            holder.getView<TextView>(R.id.book_name).visibility = View.GONE
        }
        StatisticsBinder.bindStatistical(holder.itemView, AppStaticButtonStat("content"))
        StatisticsBinder.bindStatistical(holder.getView(R.id.delete_iv), AppStaticButtonStat("delete"))
        return true
    }

    private fun onDeleteClick(viewModel: XXParagraphSecondViewModel, detail: XXParagraphCommentReplyBindItem, view: View) {
        // Replies use replyDeleteListener, not commentDeleteListener. A null listener means the
        // tap is only recorded.
        viewModel.replyDeleteListener?.onCommentEvent(detail.position, detail.data.ugcId?:"")
        EventTrackAgent.onClick(view)
    }

    private fun onItemClick(activity: FragmentActivity, detail: XXParagraphCommentReplyBindItem, view: View) {
        // The page type is read again at click time instead of being captured at bind.
        val pageType = XXParagraphSecondViewModel.getViewModel(activity).pageType
        if (UserCenterCommentUtil.isBookReview(pageType)) {
            val rootId = detail.data.rootUgcId ?: run {
                EventTrackAgent.onClick(view)
                return
            }
            /**
             * 跳转逻辑:
             * 1.点击一级评论跳转落地时 anchorId = ugcId 跳转时需滚动到一级评论即回复id，anchorType = 3
             * 二级评论点击的跳转落地时滚动到第二条评论
            anchorId 为一级id， subAnchorId 为二级id anchorType = 4
             */
            val anchorInfo = AnchorInfo()
            // A non-empty topReplyId other than "0" marks a reply nested under another reply:
            // anchorType 4, with anchorId set to that parent and subAnchorId set to this ugcId. A
            // null, empty or "0" topReplyId takes the type 3 path and anchors on ugcId alone.
            if (TextUtils.isEmpty(data.topReplyId).not() && !data.topReplyId.equals("0")) {
                anchorInfo.anchorId = data.topReplyId
                anchorInfo.subAnchorId = data.ugcId
                anchorInfo.anchorType = 4
            } else {
                anchorInfo.anchorId = data.ugcId
                anchorInfo.anchorType = 3
            }
            // Opens the detail page of rootId, the root comment, and not of this reply. The anchor
            // then moves the view to the reply.
            MainBridge.jumpToBookCommentDetail(activity, detail.cbid, rootId, anchorInfo)
        } else {
            // Unlike the comment row, this passes rootUgcId and createTime ahead of ugcId. Null
            // values become "" or 0.
            MainBridge.jumpToParaComment(activity, ParaTransferInfo(detail.cbid,
                detail.data.ccid?.toString()?:"",
                detail.data.paragraphOffset?.toString()?:"",
                detail.data.rootUgcId?:"",
                detail.data.createTime?:0,
                detail.data.ugcId?:"",
                from = 1,
                fromType = detail.data.fromType ?: 0)
            )
        }
        EventTrackAgent.onClick(view)
    }

    /**
     * 引用框背景 gray50，圆角8
     */
    private fun createQuoteBackground(): GradientDrawable {
        // The alpha is 1.0, so the gray50 background is fully opaque.
        return ColorDrawableUtils.ShapeDrawableBuilder().setCornerRadius(
            YWCommonUtil.dpToPx(8f).toFloat()
        ).setSolidColor(
            ColorDrawableUtils.applyAlpha(
                Init.application.resources.getColor(R.color.common_color_gray50), 1.0f
            )
        ).build()
    }

    private fun buildContentWithPrefix(bean: ReplyCommentBean): CharSequence {
        val prefix = if (!TextUtils.isEmpty(bean.prefixContent)) {
            "@${bean.prefixContent}："
        } else ""
        // For example, prefixContent "Ann" and content "hi" give "@Ann：hi", and the span colors
        // the first five characters. With no prefix, the span covers zero characters and nothing
        // is recolored.
        val content = SpannableString(prefix + bean.content)
        content.setSpan(
            ForegroundColorSpan(
                Init.applicationContext.resources.getColor(R.color.common_color_gray400)
            ),
            0, prefix.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        return content
    }
}
