/*
 * Sets up the post-list page frame: the layout and recycler id, which child layouts serve as the
 * empty and error views, and a common load-more footer. It also adds 2dp spacing between items and
 * offers a scroll check and a jump to the top for the fragment.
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

/**
 * 帖子列表
 */
class BookSquarePostListViewDelegate constructor(context: Context?) : BasePageFrameViewDelegate(context), CanScrollVerticallyDelegate  {


    /**
     * Returns false while the recycler is hidden, for example when the loading or empty view is
     * shown, so the container treats the page as unscrollable.
     */
    override fun canScrollVertically(dir: Int): Boolean {
        return if (recyclerView.isVisible()) recyclerView.canScrollVertically(dir) else false
    }



    override fun createViewParams(): PageFrameViewParams {
        return PageFrameViewParams.Builder(R.layout.layout_book_square_post_list, R.id.rv_post_list)
            .setEmptyViewId(R.id.loading_failed_layout)
            .setErrorViewId(R.id.loading_layout)
            .setLoadMoreView(CommonLoadMoreView())
            .build()
    }

    override fun initRootView(contentView: View) {
        // Adds a 2dp gap between consecutive post items.
        recyclerView.addItemDecoration(LinearSpaceItemDeco(middleSpace = dp2px(2)))

    }

    fun scrollToTop(){
        // Jumps straight to the first item with no smooth scroll animation.
        recyclerView.scrollToPosition(0)
    }

}
