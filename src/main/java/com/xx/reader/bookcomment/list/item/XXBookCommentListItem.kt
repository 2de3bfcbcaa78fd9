/*
 * Extends the shared book-comment list item so that a long press on a comment written by the
 * current user opens a delete bubble anchored on the reply text. Choosing the bubble action opens
 * a confirmation dialog. Confirming hands a CommentDelHelper.Entity to the activity-scoped list
 * view model's delObserver. Both dialog buttons report their click for tracking.
 */
package com.xx.reader.bookcomment.list.item

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.module.sns.reply.util.ReplyUtil
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.view.AlertDialog
import com.xx.reader.bookcomment.helper.CommentDelHelper
import com.xx.reader.bookcomment.list.XXBookCommentListViewModel
import com.xx.reader.bookcomment.list.bean.BookCommentListBean
import com.xx.reader.bookdetail.viewbinditems.XXCommonBookCommentListItem
import com.xx.reader.widget.LongClickBubble

class XXBookCommentListItem(comment : BookCommentListBean.BookComment? = null) : XXCommonBookCommentListItem(comment) {

    /**
     * The long-press listener is attached only after the parent binding succeeds. When the
     * commenter is not the current user, the listener returns false so the press falls through
     * with no bubble. A missing uid becomes 0L before the check.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        if (!super.bindItem(holder, activity)) {
            return false
        }
        holder.itemView.setOnLongClickListener {
            val owner = ReplyUtil.isSelf((data?.user?.uid ?: 0L).toString())
            if (!owner) {
                return@setOnLongClickListener false
            }
            showDeleteBubble(activity, viewDelegate.getReplyContentView(holder))
            return@setOnLongClickListener true
        }
        return true
    }

    private fun showDeleteBubble(activity: FragmentActivity, view: View) {
        val bubble = LongClickBubble(activity)
        // A missing cbid becomes "0". The same id string feeds the bubble's statistics data and
        // the delete entity built on confirm.
        val dataId = (data?.cbid ?: 0L).toString()
        StatisticsBinder.bind(bubble.getReplyLayout(), object: IStatistical{
            override fun collect(dataSet: DataSet) {
                dataSet.put("pdid", "book_review_list")
                dataSet.put("dt", "button")
                dataSet.put("did", "delete")
                dataSet.put("x2", "3")
                dataSet.put("x5", StatisticsUtils.buildBidJson(dataId))
            }
        })
        bubble.setReplyAction("删除") {
            val dialog = AlertDialog.Builder(activity)
            dialog.setTitle("确认删除书评")
            dialog.setMessage("删除后书评将不再展示，无法找回")
            // delObserver is nullable, so when no observer is registered, confirming only tracks
            // the click. A missing commentId is sent as "0".
            dialog.setPositiveButton("确认"
            ) { dialog, which ->
                XXBookCommentListViewModel.of(activity).delObserver?.invoke(CommentDelHelper.Entity(1,dataId,
                    data?.commentId ?: "0",-1, this))
                EventTrackAgent.trackDialogButtonClick(dialog, which)
            }
            dialog.setNegativeButton("取消"
            ) { dialog, which ->
                EventTrackAgent.trackDialogButtonClick(dialog, which)
            }
            dialog.create().show()
        }
        bubble.showAt(view)
    }
}
