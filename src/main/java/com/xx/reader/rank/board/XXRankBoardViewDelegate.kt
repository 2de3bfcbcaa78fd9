/*
 * Supplies the rank-board page layout to the page frame and prepares its views once the root view
 * exists. createViewParams names the layout and the ids of the list, empty, swipe-refresh and
 * error views. initRootView then looks up the left tab list and fills the loading container with
 * nine placeholder rows.
 */
package com.xx.reader.rank.board

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.qq.reader.view.LinearListView
import com.xx.reader.R

class XXRankBoardViewDelegate(_context: Context) : BasePageFrameViewDelegate(_context) {

    private var leftTabList: LinearListView? = null

    override fun createViewParams(): PageFrameViewParams {
        return PageFrameViewParams.Builder(
            R.layout.xx_bookstore_rank_board_layout,
            R.id.list_layout
        )
            .setEmptyViewId(R.id.loading_failed_layout)
            .setSwipeRefreshId(R.id.pull_down_list)
            .setErrorViewId(R.id.loading_layout)
            .setLoadMoreView(CommonLoadMoreView())
            .build()
    }

    override fun initRootView(contentView: View) {
        bindTabList()
        addLoadingViews()
    }

    private fun bindTabList() {
        leftTabList = rootView.findViewById(R.id.rank_board_left_tab_list)
    }

    private fun addLoadingViews() {
        val container = rootView.findViewById<LinearLayout>(R.id.loading_layout)
        // Clearing first keeps repeated initRootView calls from stacking extra placeholder rows.
        container?.removeAllViews()
        repeat(9) {
            val itemView = LayoutInflater.from(
                context
            ).inflate(R.layout.xx_bookstore_rank_board_single_loading_view, null)
            container?.addView(itemView)
        }
    }

    /**
     * Returns null until initRootView has run, or if the layout has no view with that id.
     */
    fun getLeftTabList(): LinearListView? {
        return leftTabList
    }


}
