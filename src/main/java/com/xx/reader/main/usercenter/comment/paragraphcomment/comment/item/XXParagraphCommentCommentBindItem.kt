/*
 * Binds one row in the user's list of their own comments: an optional quoted original passage, a
 * title chosen by page type, the comment body with emotions parsed, and a line with the time,
 * reply count and like count. The page type comes from XXParagraphSecondViewModel for the host
 * activity, and the click lambdas capture it at bind time. Taps on the quote and on the row share
 * one routing rule: book-review pages open the book comment detail, and other pages open the
 * paragraph comment screen. Every click handler reports the tap once through EventTrackAgent,
 * including the early-return paths.
 */
package com.xx.reader.main.usercenter.comment.paragraphcomment.comment.item

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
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
import com.xx.reader.main.usercenter.comment.entity.ReplyCommentBean
import com.xx.reader.main.usercenter.comment.paragraphcomment.UserCenterCommentUtil
import com.xx.reader.main.usercenter.comment.paragraphcomment.XXParagraphSecondViewModel
import com.xx.reader.paracomment.reply.entity.ParaTransferInfo
import com.ixlefen.baseutil.YWCommonUtil

class XXParagraphCommentCommentBindItem(private val cbid: String, data: ReplyCommentBean) :
    BaseCommonViewBindItem<ReplyCommentBean>(data) {

    override fun getLayoutId(): Int {
        return R.layout.xx_my_paragraph_comment_comment_item
    }

    /** The row's adapter position at its last bind; the delete listener gets it to remove the row. */
    var position: Int = 0

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        position = holder.adapterPosition
        val pageType = XXParagraphSecondViewModel.getViewModel(activity).pageType
        // 引用原文
        if (!data.originContent.isNullOrBlank()) {
            val bgQuote = holder.getView<View>(R.id.xx_para_comment_quote_container)
            bgQuote.background = createQuoteBackground()
            bgQuote.visibility = View.VISIBLE
            val quoteText = holder.getView<TextView>(R.id.tv_para_comment_original_content)
            // 下面一段最后一个是覆盖到图标上
            quoteText.text = "     ${data.originContent} \r\r\r\r"
            quoteText.setOnClickListener {
                openOriginalContent(pageType, this, activity, it)
            }
        } else {
            holder.getView<View>(R.id.xx_para_comment_quote_container).visibility = View.GONE
        }
        // The icon is tinted on every bind, even when the quote container is hidden. Only the
        // first element of the tinted result is used.
        val qtImg = holder.getView<ImageView>(R.id.iv_quote)
        qtImg.setImageDrawable(
            ColorDrawableUtils.tintDrawables(
                Init.applicationContext.resources.getColor(R.color.common_color_gray200),
                   Init.applicationContext.resources.getDrawable(
                       R.drawable.xx_para_comment_quote)
            )[0]
        )

        // 章节标题
        val chapterTitle = holder.getView<TextView>(R.id.book_name)
        // Book-review pages label the row with data.title, and other pages use data.chapterTitle.
        // The next lines hide the label when the chosen value is null or empty.
        val title = if (UserCenterCommentUtil.isBookReview(pageType)) {
            data.title
        } else {
            data.chapterTitle
        }
        chapterTitle.text = title
        setVisibleIfNotEmpty(chapterTitle, title)
        // 评论内容
        val imgContent = if (!data.image.isNullOrEmpty()) {
            "[图片]"
        } else ""

        val contentTV = holder.getView<TextView>(R.id.tvContent)
        // When the comment has an image, the "[图片]" marker is appended to the text. For example,
        // content "nice" with an image becomes "nice[图片]".
        contentTV.text = EmoUtils.parseEmotion(
            ReaderApplication.getApplicationImp(),
            "${data.content}$imgContent",
            contentTV.textSize
        )

        // 评论结尾 时间+评论数+热度
        val tvBottom = holder.getView<TextView>(R.id.tvBottom)
        // Null time and counts fall back to 0, so both counts always appear. For example,
        // replyCount 3 with a null supportCount gives "<time> 3评论 0点赞".
        val timeText = Utility.formatCommentTime(data.createTime?:0).toString()
        val replyText = " ${data.replyCount ?: 0}评论"
        val supportText = " ${data.supportCount?:0}点赞"
        tvBottom.text = "$timeText$replyText$supportText"
        // 删除
        val viewModel = ViewModelProvider(activity).get(XXParagraphSecondViewModel::class.java)
        // commentDeleteListener is nullable. When no listener is set, a delete tap only records
        // the click.
        holder.getView<View>(R.id.delete_iv).setOnClickListener {
            onDeleteClick(viewModel, this, it)
        }

        holder.itemView.setOnClickListener {
            onItemClick(pageType, this, activity, it)
        }
        StatisticsBinder.bindStatistical(holder.itemView, AppStaticButtonStat("content"))
        StatisticsBinder.bindStatistical(holder.getView(R.id.delete_iv), AppStaticButtonStat("delete"))
        return true
    }

    /**
     * On book-review pages a null rootUgcId stops navigation and only records the tap. Otherwise
     * ugcId must be non-null, or the !! throws. On other pages, a null ccid, paragraphOffset or
     * ugcId becomes "", fromType defaults to 0, and from is fixed at 1.
     */
    private fun openOriginalContent(
        pageType: Int,
        detail: XXParagraphCommentCommentBindItem,
        activity: FragmentActivity,
        view: View
    ) {
        if (UserCenterCommentUtil.isBookReview(pageType)) {
            if (detail.data.rootUgcId == null) {
                EventTrackAgent.onClick(view)
                return
            }
            MainBridge.jumpToBookCommentDetail(activity, detail.cbid, detail.data.ugcId!!)
        } else {
            MainBridge.jumpToParaComment(activity, ParaTransferInfo(detail.cbid,
                detail.data.ccid?.toString()?:"",
                detail.data.paragraphOffset?.toString()?:"",
                detail.data.ugcId?:"",
                from = 1,
                fromType = detail.data.fromType ?: 0)
            )
        }
        EventTrackAgent.onClick(view)
    }

    private fun onDeleteClick(viewModel: XXParagraphSecondViewModel, detail: XXParagraphCommentCommentBindItem, view: View) {
        // The row position saved in bindItem is passed on, along with ugcId, which is "" when
        // null.
        viewModel.commentDeleteListener?.onCommentEvent(detail.position, detail.data.ugcId?:"")
        EventTrackAgent.onClick(view)
    }

    /**
     * Follows the same branches and arguments as openOriginalContent, so tapping the row and
     * tapping the quote lead to the same screen.
     */
    private fun onItemClick(
        pageType: Int,
        detail: XXParagraphCommentCommentBindItem,
        activity: FragmentActivity,
        view: View
    ) {
        if (UserCenterCommentUtil.isBookReview(pageType)) {
            if (detail.data.rootUgcId == null) {
                EventTrackAgent.onClick(view)
                return
            }
            MainBridge.jumpToBookCommentDetail(activity, detail.cbid, detail.data.ugcId!!)
        } else {
            MainBridge.jumpToParaComment(activity, ParaTransferInfo(detail.cbid,
                detail.data.ccid?.toString()?:"",
                detail.data.paragraphOffset?.toString()?:"",
                detail.data.ugcId?:"",
                from = 1,
                fromType = detail.data.fromType ?: 0)
            )
        }
        EventTrackAgent.onClick(view)
    }

    private fun setVisibleIfNotEmpty(view: View, value: String?) {
        // Unlike the quote check, this tests isNullOrEmpty, so a title made only of spaces stays
        // visible.
        if (value.isNullOrEmpty()) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
        }
    }

    /**
     * 引用框背景 gray100，透明度0.4，圆角8
     */
    private fun createQuoteBackground(): GradientDrawable {
        // A new drawable is built on each bind. The 8dp radius is converted to pixels before it is
        // applied.
        return ColorDrawableUtils.ShapeDrawableBuilder().setCornerRadius(
            YWCommonUtil.dpToPx(8f).toFloat()
        ).setSolidColor(
            ColorDrawableUtils.applyAlpha(
                Init.application.resources.getColor(R.color.common_color_gray100), 0.4f
            )
        ).build()
    }
}
