/*
 * Binds one book row in the user's comment list: the cover, a title with a removed-from-sale
 * marker, a line of post and reply counts, a click that opens the club or paragraph reply tabs by
 * type, and exposure tracking on the root view. Every value is read from the item's
 * CommentBookBean.
 */
package com.xx.reader.main.usercenter.comment

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.main.usercenter.comment.club.XXSecondClubListReplyTabsActivity
import com.xx.reader.main.usercenter.comment.entity.CommentBookBean
import com.xx.reader.main.usercenter.comment.paragraphcomment.XXParagraphReplyTabsActivity
import com.ixlefen.component.imageloader.YWImageLoader

class XXCommentBindItem(data: CommentBookBean) :BaseCommonViewBindItem<CommentBookBean>(data) {
    @SuppressLint("SetTextI18n")
    override fun bindItem(
        viewHolder: CommonViewHolder,
        context: FragmentActivity
    ): Boolean {
        // 显示封面图
        val ivCover = viewHolder.getView(R.id.ivCover) as ImageView
        YWImageLoader.displayImageSized(ivCover, UniteCover.getCoverUrl(getItemData().cbid?:0L))

        // 显示书名
        val tvTitle = viewHolder.getView(R.id.tvTitle) as TextView
        // Any value other than auditStatus == true, null included, appends the marker meaning
        // "(removed from sale)".
        val auditStatus = if (getItemData().auditStatus == true) "" else "（已下架）"
        tvTitle.text = "${getItemData().bookName}$auditStatus"

        // 显示帖子数和评论数
        val tvBottom = viewHolder.getView(R.id.tvBottom) as TextView
        // Null counts are treated as 0 and zero parts are dropped; type 1 labels them as posts and
        // comments, other types as paragraph comments and replies. For example, type 1 with
        // topicCount 3 and replyCount 5 gives "3帖子·5评论", while type 2 with topicCount 0 and
        // replyCount 2 gives "2回复".
        var topicDescription = ""
        if ((getItemData().topicCount?:0) > 0) {
            val itemText = if (getItemData().type == 1) "帖子" else "段评"
            topicDescription = "${getItemData().topicCount}${itemText}"
        }
        var replyDescription = ""
        if ((getItemData().replyCount?:0) > 0) {
            val itemText = if (getItemData().type == 1) "评论" else "回复"
            replyDescription = "${getItemData().replyCount}${itemText}"
        }
        val bottomText = if (topicDescription.isNotEmpty() && replyDescription.isNotEmpty()) {
            "$topicDescription·$replyDescription"
        } else {
            "$topicDescription$replyDescription"
        }

        // When both counts are empty the line is hidden rather than left blank.
        if (bottomText.isNotEmpty()) {
            tvBottom.visibility = View.VISIBLE
            tvBottom.text = bottomText
        } else {
            tvBottom.visibility =  View.GONE
        }

        // 整个view的监听
        val root: View = viewHolder.getView(R.id.root_view)
        root.setOnClickListener {
            // A null type is treated as 1, so it opens the club list; the same defaulted type is
            // passed on together with cbid as a string and 0.
            if ((getItemData().type?:1) == 1) {
                XXSecondClubListReplyTabsActivity.jumpToClubListTabPage(context, getItemData().bookName, getItemData().cbid.toString(), 0, getItemData().type?:1)
            } else {
                XXParagraphReplyTabsActivity.jumpToParagraphCommentTabPage(context, getItemData().bookName, getItemData().cbid.toString(), 0, getItemData().type?:1)
            }
            EventTrackAgent.onClick(it)
        }
        // 曝光打点
        StatisticsBinder.bindStatisticalWithTrack(root, {
            // pdid picks the book tab only when type is exactly 1.
            it?.put("pdid", if (getItemData().type != 1) "my_review_paragraph_tab" else "my_review_book_tab")
            it?.put("dt", "bid")
            it?.put("did", getItemData().cbid.toString())
            it?.put("x2", "2")
        },  false)
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_my_paragraph_comment_item
    }
}
