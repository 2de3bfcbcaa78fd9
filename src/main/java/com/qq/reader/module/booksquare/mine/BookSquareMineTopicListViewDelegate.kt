/*
 * Configures the topic list page for the page frame: the layout and list view to inflate, the
 * views used for pull-down refresh, the empty and error states, and a common load-more footer.
 * Once the root view exists, it adds spacing between list rows.
 */
package com.qq.reader.module.booksquare.mine

import android.content.Context
import android.view.View
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.xx.reader.R
import com.qq.reader.module.booksquare.utils.LinearSpaceItemDeco
import com.ixlefen.baseutil.toDimensionInt

class BookSquareMineTopicListViewDelegate(context: Context?) : BasePageFrameViewDelegate(context) {
    companion object {}

    override fun createViewParams(): PageFrameViewParams {
        val builder = PageFrameViewParams.Builder(R.layout.layout_book_square_mine_topic_list, R.id.list_layout)
        // This id comes from com.xx.pay.R, while the layout and the other view ids come from
        // com.xx.reader.R.
        builder.setSwipeRefreshId(com.xx.pay.R.id.pull_down_list)
        builder.setEmptyViewId(R.id.loading_failed_layout)
        builder.setErrorViewId(R.id.loading_layout)
        builder.setLoadMoreView(CommonLoadMoreView())
        return builder.build()
    }

    override fun initRootView(contentView: View) {
        // recyclerView comes from the base delegate; each gap between rows is 8 converted by
        // toDimensionInt.
        recyclerView.addItemDecoration(LinearSpaceItemDeco(middleSpace = 8.toDimensionInt()))
    }
}
