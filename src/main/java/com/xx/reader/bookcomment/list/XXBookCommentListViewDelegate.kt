/*
 * Sets up the comment list screen on top of the common page frame, using the
 * xx_book_comment_activity layout and wiring in its list, empty, error, swipe-refresh and
 * load-more views. Once the base class has set up the root view, it looks up the write-comment bar
 * and the list header background, then attaches a title gradient and a scroll-linked gradient to
 * the recycler view. showView then switches those two views according to which page state the
 * frame displays.
 */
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

class XXBookCommentListViewDelegate(context: Context) : CommonPageFrameViewDelegate(context) {

    /**
     * Both are assigned in bindViews during initRootView; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var llWriteComment: View
    lateinit var bgListHead: View


    override fun createViewParams(): PageFrameViewParams {
        val pageFrameSignalParams =
            PageFrameViewParams.Builder(R.layout.xx_book_comment_activity, R.id.list_layout)
                .setEmptyViewId(R.id.loading_failed_layout)
                .setSwipeRefreshId(R.id.pull_down_list)
                .setErrorViewId(R.id.loading_layout)
                .setLoadMoreView(CommonLoadMoreView() as LoadMoreView)
                .build()
        return pageFrameSignalParams
    }

    override fun initRootView(contentView: View) {
        super.initRootView(contentView)
        // bindViews must run before setupScrollGradient, because that method reads llWriteComment.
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
            .addHeaderView(titleView)

        mTitleGradientController.configGradientStyle(context, builder.addFooterView(titlerView).build())
    }


    private fun setupScrollGradient() {
        val controller = RecyclerViewScrollGradientController(recyclerView)
        // Registers the write-comment bar with a controller tied to the recycler view's scrolling.
        val entity = RecyclerViewScrollGradientController.Entity(llWriteComment)
        controller.addEntity(entity)
    }

    override fun showView(pageView: View?) {
        // The base class switches the page view first; the lines below only adjust the extra
        // views.
        super.showView(pageView)
        // Showing the empty view hides the write-comment bar, and nothing in showView makes it
        // visible again.
        if (pageView == emptyView) {
            llWriteComment.visibility = View.GONE
        }

        // The header background is visible only while the list itself is shown; any other page
        // view hides it.
        if (pageView == recyclerView) {
            bgListHead.visibility = View.VISIBLE
        } else {
            bgListHead.visibility = View.GONE
        }
    }
}
