/*
 * Builds the entry row at the top of a book's discussion section. The post count in the bound data
 * selects the label, the background shape, the hot icon and the statistics name. Tapping anywhere
 * on the row opens the comment editor for bookId and records the click.
 */
package com.xx.reader.bookstore.detail.items

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.UIElementIdentify
import com.xx.reader.R
import com.xx.reader.bookstore.detail.bean.BookDetailClubBean
import com.xx.reader.ugc.UgcService

class BookCommentTopBindItem(
    private val bookId: Long,
    data: BookDetailClubBean.Data?
) : BaseCommonViewBindItem<BookDetailClubBean.Data?>(data) {
    /**
     * Opens the editor for the item's bookId with the arguments 0 and false, then reports the
     * click on the tapped view.
     */
    private fun openPostList(activity: FragmentActivity, item: BookCommentTopBindItem, view: View) {
        UgcService.openCommentEditor(activity, item.bookId, 0, false)
        EventTrackAgent.onClick(view)
    }

    override fun getLayoutId(): Int {
        return R.layout.book_detail_bookclub_top_item
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // Tags the row with a fixed identifier so UI element tracking can recognise it.
        UIElementIdentify.setViewId(holder.itemView,"XXBookCommentTopBindItem")
        val post = holder.getView(R.id.book_detail_post) as TextView
        // Missing data or a null postCount counts as 0 and takes the empty-state branch.
        val postCount: Int = getData()?.postCount?.toInt() ?: 0
        if (postCount > 0) {
            val countText = StringFormatUtil.getTotalCount(postCount.toLong())
            post.text = "${countText}条帖子"
            holder.itemView.setBackgroundResource(R.drawable.shape_round_solid_top_r16_neutral_surface)
            // The hot icon is added at 50 posts or more. For example, 49 shows only "49条帖子", while
            // 50 also shows the icon at the start.
            if (postCount >= 50) {
                post.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_book_detail_comment_hot, 0, 0, 0
                )
            } else {
                // The drawable is cleared explicitly because holder views are reused and could
                // still show the icon from an earlier bind.
                post.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        } else {
            post.text = "与书友一起讨论"
            post.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            // The empty state uses an all-round background instead of the top-only rounded one
            // used when posts exist.
            holder.itemView.setBackgroundResource(R.drawable.shape_round_solid_r16_neutral_surface)
        }
        holder.itemView.setOnClickListener {
            openPostList(activity, this, it)
        }
        // The statistics name reports the same split as the display: "many_review" for any posts,
        // otherwise "no_review".
        val pageName = if (postCount > 0) "many_review" else "no_review"
        StatisticsBinder.bindStatistical(
            holder.itemView, AppStaticButtonStat(
                pageName,
                StatisticsUtils.buildBidJson(bookId.toString()),
            )
        )
        return true
    }
}
