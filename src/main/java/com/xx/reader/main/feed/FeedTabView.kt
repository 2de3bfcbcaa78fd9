package com.xx.reader.main.feed

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.xx.reader.R
import com.xx.reader.main.bookstore.bean.Tag
import com.xx.reader.main.feed.tagceling.TagCelingItem
import com.xx.reader.main.feed.tagceling.TagCellingViewHelper

/**
 * The feed tab's views: the list under pull-to-refresh, the search button of its title, the copy
 * of the tag list held above the list (the ceiling), the empty view and the loading view.
 */
class FeedTabView(context: Context) : BasePageFrameViewDelegate(context) {

    lateinit var exposureView: View
    lateinit var cellingView: View
    lateinit var cellingContainer: LinearLayout
    private lateinit var actionView: View
    private var tags: List<Tag>? = null

    override fun createViewParams(): PageFrameViewParams {
        return PageFrameViewParams.Builder(R.layout.xx_feed_tab_layout, R.id.list_layout)
            .setEmptyViewId(R.id.loading_failed_layout)
            .setSwipeRefreshId(R.id.pull_down_list)
            .setErrorViewId(R.id.loading_layout)
            .setLoadMoreView(CommonLoadMoreView())
            .build()
    }

    override fun initRootView(rootView: View) {
        LottieUtil.applyLoadingAnimation(context, errorView.findViewById(R.id.default_progress))
        // The loading layout stands as the error view too: it shows until the first answer.
        loadingView = errorView
        exposureView = rootView
        actionView = rootView.findViewById(R.id.feed_search)
        cellingView = rootView.findViewById(R.id.feed_celling_layout)
        cellingContainer = rootView.findViewById(R.id.llCellingTabContainer)
    }

    fun getActionView(): View = actionView

    fun hideView(view: View?) {
        view?.visibility = View.GONE
    }

    fun isEmptyState(): Boolean = emptyView?.visibility == View.VISIBLE

    /**
     * Puts the stream's tags in the copy above the list. With isAddView a new tag list replaces the
     * views (the picked tag stays picked when it is still there); otherwise the views only take the
     * theme's colours again.
     */
    fun setTagInfo(tags: List<Tag>, isAddView: Boolean, item: TagCelingItem) {
        if (isAddView && tags != this.tags) {
            val picked = this.tags?.getOrNull(TagCellingViewHelper.getSelectedPosition(cellingContainer))
            this.tags = tags
            TagCellingViewHelper.addTagViews(cellingContainer, tags, tags.indexOf(picked), item)
        } else {
            TagCellingViewHelper.applyTheme(cellingContainer)
        }
    }

    /** Back to the list's top with the copy of the tags hidden. */
    fun resetView() {
        cellingView.visibility = View.GONE
        recyclerView.scrollToPosition(0)
    }
}
