/*
 * Builds the comment-section header row on a book detail page. It shows a fixed title, then either
 * the comment count or an empty-state prompt. A tap opens the book's comment list, and a click
 * statistic is attached. The count comes from the nullable data handed to BaseCommonViewBindItem.
 * A null data object and a null total are both treated as zero comments. The layout is the same
 * one the directory item uses.
 */
package com.xx.reader.bookdetail.viewbinditems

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
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.bookcomment.list.BookCommentListTransferInfo
import com.xx.reader.bookcomment.list.bean.BookCommentListBean
import com.xx.reader.bookdetail.XXBookDetailViewModel

class XXBookCommentTopBindItem(
    val bookId: Long,
    hottestCommentData: BookCommentListBean.Data?
) :
    BaseCommonViewBindItem<BookCommentListBean.Data>(
        hottestCommentData
    ) {
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        UIElementIdentify.setViewId(holder.itemView, "XXBookCommentTopBindItem")
        val directoryTitle = holder.getView(R.id.directory_title) as TextView
        directoryTitle.text = "精彩评论"
        val bottomDivider = holder.getView<View>(R.id.divider_bottom)
        val contentTv = holder.getView(R.id.content_tv) as TextView
        // Both the data object and its total can be null, and each falls back to 0. A count is
        // shown only when it is positive. For example, a total of 12 shows the formatted count and
        // hides the bottom divider. A total of 0 or null shows the prompt and keeps the divider
        // visible.
        if ((data?.total?:0) > 0) {
            bottomDivider.setVisibility(View.GONE)
            contentTv.text =
                StringFormatUtil.getTotalCount((data?.total?:0)) + "条评论"
        } else {
            bottomDivider.setVisibility(View.VISIBLE)
            contentTv.text = "暂无评论，赶快抢沙发"
        }

        // The view model is looked up from the activity when the row is tapped, not when it is
        // bound. Its bid is then passed alongside this item's own bookId.
        holder.itemView.setOnClickListener {
            val bookDetailViewModel = XXBookDetailViewModel.getInstance(activity)
            MainBridge.openBookCommentList(
                activity,
                BookCommentListTransferInfo(bookId.toString(), bookDetailViewModel.bid)
            )
            // The click is recorded after the comment list has been requested.
            EventTrackAgent.onClick(it)
        }
        // The statistic key uses the same positive-total test as the display above. This keeps the
        // reported label in step with what the user sees.
        val eventSpiderFiledStr = if ((data?.total?:0) > 0) "many_review" else "no_review"
        StatisticsBinder.bind(
            holder.itemView,
            AppStaticButtonStat(eventSpiderFiledStr, StatisticsUtils.buildBidJson(bookId.toString()))
        )
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_book_detail_binditem_directory_style
    }

}
