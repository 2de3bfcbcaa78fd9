/*
 * Loads a comment's replies from the top in pages of bottomSize. Initial load (code 0) and refresh
 * (code 1) share one request with no anchor; loadMore (code 2) anchors on the last reply row.
 * onLoadInit binds the comment, fills the adapter and sets the load-more state. When the loading
 * flag is set, it also scrolls to position 1 after a delay. Load-more responses go through the
 * base class.
 */
package com.xx.reader.bookcomment.detail

import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.reader.zebra.loader.ObserverEntity

/**
 * 默认的加载响应
 */
internal class DefaultLoadHandler(fragment: XXCommentDetailFragment,
                                          viewDelegate: XXCommentDetailViewDelegate)
    : ICommentDetailLoadHandler(fragment, viewDelegate) {

    private val bottomSize = 20

    private fun scrollAfterLoad() {
        // loading is set from outside through setLoading. The 200 ms delay lets the new data be
        // laid out before setAnchor runs, and the -32 dp offset shifts the target row down.
        if (loading) {
            // 带负偏移量延时定位到第 1 项
            anchorController.offset = -1*YWCommonUtil.dpToPx(32f)
            fragment.handler.postDelayed({
                scrollToFirstItem(this)
            }, 200)
        }
    }

    private fun scrollToFirstItem(handler: DefaultLoadHandler) {
        handler.anchorController.setAnchor(1)
    }

    /**
     * Without anchoringId the request starts from the first reply; the load type only tells the
     * fragment whether this is an initial load or a refresh.
     */
    private fun requestData(loadType: Int) {
        val requestUrl = "?bottomSize=${bottomSize}"
        val arg = buildRequestBundle()
        arg.putString(XXCommentDetailViewModel.paramsKey, requestUrl)

        fragment.loadData(loadType, arg)
    }

    override fun loadInitial() {
        requestData(0)
    }

    override fun loadMore(loadType: Int) {
        super.loadMore(loadType)
        val requestUrl = "?anchoringId=${getReplyIdOfLastItem()}&bottomSize=${bottomSize}"
        val params = buildRequestBundle()
        params.putString(XXCommentDetailViewModel.paramsKey, requestUrl)

        fragment.loadData(2, params)
    }

    override fun loadRefresh() {
        requestData(1)
    }

    override fun onLoadInit(entity: ObserverEntity<*>) {
        if (!entity.isSuccess()) {
            viewDelegate.showView(viewDelegate.emptyView)
            return
        }
        val detail = parseDetail(entity)
        if (detail == null || detail.bookComment == null) {
            viewDelegate.showView(null)
            viewDelegate.showDeletedState()
            return
        }

        val comment = detail.bookComment
        fragment.setBookComment(comment)
        viewDelegate.bindComment(comment)
        fragment.mAdapter?.setNewData(entity.zebra.getViewBindItems())
        viewDelegate.showView(viewDelegate.recyclerView)
        val headReplyList = detail.headReplyList
        // An empty first page ends paging at once, so no load-more request follows.
        if (headReplyList.isNullOrEmpty()) {
            fragment.mAdapter?.loadMoreEnd()
        } else {
            fragment.mAdapter?.loadMoreComplete()
        }
        scrollAfterLoad()
    }

    override fun onLoadMore(entity: ObserverEntity<*>) {
        super.onLoadMore(entity)
    }
}
