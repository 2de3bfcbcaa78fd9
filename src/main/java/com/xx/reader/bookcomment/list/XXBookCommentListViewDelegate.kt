package com.xx.reader.bookcomment.list

import android.content.Context
import android.view.View
import com.qq.reader.pageframe.adapter.base.loadmore.LoadMoreView
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.qq.reader.pageframe.view.CommonPageFrameViewDelegate
import com.xx.reader.R
import com.xx.reader.common.ui.widget.GradientStyleParams
import com.xx.reader.common.ui.widget.TitleGradientController
import com.xx.reader.utils.RecyclerViewScrollGradientController

/**
 * Page frame for the comment list; it hides the write-comment bar on load failure and shows the
 * head background only while the list is on screen.
 */
class XXBookCommentListViewDelegate(context: Context) : CommonPageFrameViewDelegate(context) {

    lateinit var llWriteComment: View
    lateinit var bgListHead: View


    override fun buildParams(): PageFrameViewParams {
        val pageFrameSignalParams =
            PageFrameViewParams.Builder(R.layout.xx_book_comment_activity, R.id.list_layout)
                .loadFailedViewId(R.id.loading_failed_layout)
                .recyclerViewId(R.id.pull_down_list)
                .loadingViewId(R.id.loading_layout)
                .loadMoreView(CommonLoadMoreView() as LoadMoreView)
                .build()
        return pageFrameSignalParams
    }

    override fun onContentViewReady(contentView: View) {
        super.onContentViewReady(contentView)
        // Must run before both gradient setups, which read the lateinit views bound here.
        bindViews(contentView)
        setupTitleGradient()
        setupScrollGradient()
    }

    private fun bindViews(contentView: View) {
        llWriteComment = contentView.findViewById(R.id.llWriteComment)
        bgListHead = contentView.findViewById(R.id.bg_list_head)
    }

    private fun setupTitleGradient() {
        val mTitleGradientController = TitleGradientController()

        val builder = GradientStyleParams.Builder(recyclerView)
            .setTitleView(actionBarTitle)

        mTitleGradientController.attach(builder.setContainerView(actionBarContainer).build())
    }


    private fun setupScrollGradient() {
        val controller = RecyclerViewScrollGradientController(recyclerView)
        val entity = RecyclerViewScrollGradientController.Entity(llWriteComment)
        controller.addEntity(entity)
    }

    override fun onPageChanged(pageView: View) {
        super.onPageChanged(pageView)
        // This method never makes the write-comment bar visible again once it is hidden.
        if (pageView == loadFailedView) {
            llWriteComment.visibility = View.GONE
        }

        // The head background goes with the list; loading and failure pages hide it.
        if (pageView == recyclerView) {
            bgListHead.visibility = View.VISIBLE
        } else {
            bgListHead.visibility = View.GONE
        }
    }
}
