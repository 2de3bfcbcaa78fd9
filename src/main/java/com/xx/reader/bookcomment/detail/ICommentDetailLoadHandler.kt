/*
 * Base for the reply-list loading strategies. initParams stores the request identity, which
 * buildRequestBundle puts into every request; calling it first keeps those ids from being null.
 * Subclasses add a query string and call fragment.loadData with a request code (0 initial, 1
 * refresh, 2 more in these files). Results come back through onLoadInit or onLoadMore. The shared
 * anchorController scrolls the list to a given adapter position.
 */
package com.xx.reader.bookcomment.detail

import android.os.Bundle
import com.qq.reader.component.logger.Logger
import com.xx.reader.bookcomment.detail.bean.AnchorInfo
import com.xx.reader.bookcomment.detail.bean.BookCommentDetail
import com.xx.reader.bookcomment.detail.bean.BookCommentDetailResponse
import com.xx.reader.bookcomment.detail.item.XXCommentReplyViewBindItem
import com.xx.reader.utils.RecyclerViewAnchorController
import com.ixlefen.reader.zebra.loader.ObserverEntity

abstract class ICommentDetailLoadHandler(
    val fragment: XXCommentDetailFragment,
    val viewDelegate: XXCommentDetailViewDelegate) {

    /**
     * Gives the downward-paging anchor. Returns null when the adapter is empty or its last row is
     * not a reply row.
     */
    fun getReplyIdOfLastItem(): String? {
        val data = fragment.mAdapter?.getData()
        if (data != null && data.size > 0) {
            val lastItem = data.last()
            if (lastItem is XXCommentReplyViewBindItem) {
                return lastItem.replyToComment.replyId
            }
        }

        return null
    }

    /**
     * Returns null for a failed entity, a missing response, or a response without data; callers
     * treat null as a deleted or unusable result.
     */
    fun parseDetail(entity: ObserverEntity<*>): BookCommentDetail? {
        if (!entity.isSuccess()) {
            return null
        }
        val response = entity.zebra.getData() as BookCommentDetailResponse?
                ?: return null

        return response.data
    }

    /**
     * Scans from the top and skips non-reply rows such as the header or the pre-load row; the
     * result is the upward-paging anchor.
     */
    fun findFirstReplyId(): String? {
        val data = fragment.mAdapter?.getData()
        if (data != null && data.size > 0) {
            for (item in data) {
                if (item is XXCommentReplyViewBindItem) {
                    return item.replyToComment.replyId
                }
            }
        }

        return null
    }

    private val tag = "ICommentDetailLoadHandler"
    /**
     * Direction of the latest loadMore (TYPE_UP or TYPE_DOWN). It is written only there and read
     * when the response arrives.
     */
    var loadType = TYPE_DOWN
        private set
    var anchorId: String? = null
        private set
    var subAnchorId: String? = null
        private set

    private var bookId: String? = null
    private var commentId: String? = null
    private var anchorInfo: AnchorInfo? = null

    internal var loading = false

    /**
     * Built at construction, so viewDelegate.recyclerView must already be available when a handler
     * is created.
     */
    val anchorController = RecyclerViewAnchorController(viewDelegate.recyclerView)

    /**
     * 加载数据，加载类型：上滑加载、下滑加载
     */
    open fun loadMore(loadType: Int) {
        this.loadType = loadType
        Logger.i(tag, "loadMore invoked type = $loadType")
    }

    /**
     * 请求参数
     */
    fun buildRequestBundle(): Bundle {
        val params = Bundle()
        params.putString(XXCommentDetailViewModel.commentIdKey, commentId)
        params.putString(XXCommentDetailViewModel.cbidKey, bookId)

        return params
    }

    /**
     * 请求加载数据
     */
    abstract fun loadInitial()

    /**
     * 初始化回来后，需处理
     */
    abstract fun onLoadInit(entity: ObserverEntity<*>)

    /**
     * 加载更多返回
     */
    open fun onLoadMore(entity: ObserverEntity<*>) {
        // On success an empty page ends paging, and a non-empty page is appended and paging stays
        // open. On failure the adapter shows its load-more failure state.
        if (entity.isSuccess()) {
            val list = entity.zebra.getViewBindItems()
            if (list.isNullOrEmpty()) {
                Logger.w(tag, "load more success. no more data ")
                fragment.mAdapter?.loadMoreEnd()
            } else {
                Logger.w(tag, "load more success. has more data ")
                fragment.mAdapter?.addData(list)
                fragment.mAdapter?.loadMoreComplete()
            }
        } else {
            Logger.w(tag, "load more failed. ")
            fragment.mAdapter?.loadMoreFail()
        }
    }

    /**
     * 刷新
     */
    abstract fun loadRefresh()

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * Both anchor ids come from anchorInfo, so a null anchorInfo leaves them null.
     */
    fun initParams(cbid: String, commentId: String, anchorInfo: AnchorInfo?) {
        this.bookId = cbid
        this.commentId = commentId
        this.anchorInfo = anchorInfo
        anchorId = anchorInfo?.anchorId
        subAnchorId = anchorInfo?.subAnchorId
    }

    /**
     * Directions held in loadType; they are separate from the request codes passed to
     * fragment.loadData.
     */
    companion object {
        val TYPE_UP = 1
        val TYPE_DOWN = 2
    }
}
