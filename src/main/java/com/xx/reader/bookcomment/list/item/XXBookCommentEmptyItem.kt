/*
 * List row for the comment list's empty state: each bind hooks the EmptyView button so that a tap
 * goes first to clickListener and then to EventTrackAgent.
 */
package com.xx.reader.bookcomment.list.item

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.EmptyView
import com.xx.reader.R

/**
 * 评论列表空状态Item
 */
class XXBookCommentEmptyItem : BaseCommonViewBindItem<String>() {

    private var emptyView: EmptyView? = null
    /**
     * This listener is read at tap time, not at bind time, so it can be assigned or replaced after
     * bindItem has run.
     */
    var clickListener: View.OnClickListener? = null

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_book_list_comment_empty
    }

    override fun bindItem(viewHolder: CommonViewHolder, activity: FragmentActivity): Boolean {
        emptyView = viewHolder.getView<EmptyView>(R.id.emptyView)
        emptyView?.setButtonClickListener {
            clickListener?.onClick(it)
            EventTrackAgent.onClick(it)
        }
        return true
    }
}
