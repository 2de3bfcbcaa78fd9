/*
 * Configures the page-frame view for a user's post list. It maps layout ids to the list, error,
 * empty and pull-to-refresh views, and adds a small gap between rows. It also tells a sticky
 * scrolling parent whether the list can still scroll.
 */
package com.qq.reader.module.booksquare.post.list

import android.content.Context
import android.view.View
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.qq.reader.view.sticky.CanScrollVerticallyDelegate
import com.xx.reader.R
import com.qq.reader.module.booksquare.utils.LinearSpaceItemDeco
import com.ixlefen.baseutil.toDimensionInt as dp2px
import com.ixlefen.baseutil.isVisible

class BookSquareUserPostListViewDelegate(context: Context?) : BasePageFrameViewDelegate(context), CanScrollVerticallyDelegate {

    override fun createViewParams(): PageFrameViewParams {
        val listId = R.id.list_layout
        return PageFrameViewParams.Builder(R.layout.layout_book_square_user_post_list, listId)
            .setErrorViewId(R.id.loading_layout)
            .setSwipeRefreshId(com.xx.pay.R.id.pull_down_list)
            .setLoadMoreView(CommonLoadMoreView())
            .setEmptyViewId(R.id.loading_failed_layout)
            .build()
    }

    override fun initRootView(contentView: View) {
        // Passes offsets of 0, 2dp, 0 and 0 in LinearSpaceItemDeco's argument order; only the
        // second is non-zero.
        recyclerView.addItemDecoration(LinearSpaceItemDeco(0, dp2px(2), 0, 0))
    }

    override fun canScrollVertically(direction: Int): Boolean {
        // A hidden list reports false, so the parent never waits on a list the user cannot see.
        return recyclerView.isVisible() && recyclerView.canScrollVertically(direction)
    }

    companion object
}
