/*
 * Loads a comment's replies centred on one target reply, then scrolls to it and highlights it. The
 * initial request asks for up to upperSize replies above and bottomSize below the anchor. When the
 * anchor sits at index upperSize or later in the returned reply list, the detail header row is
 * swapped for preViewItem. When that item fires preLoad, loadMore(TYPE_UP) requests pageSize
 * replies above the first shown reply. onLoadMore then inserts them at the top and re-anchors on
 * the reply that was first before the load. Downward paging and its response go through the base
 * class.
 */
package com.xx.reader.bookcomment.detail

import android.text.TextUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.view.ReaderToast
import com.xx.reader.bookcomment.detail.bean.ReplyToComment
import com.xx.reader.bookcomment.detail.item.XXCommentDetailHeadViewBindItem
import com.xx.reader.bookcomment.detail.item.XXCommentReplyViewBindItem
import com.xx.reader.paracomment.reply.IPreLoad
import com.xx.reader.paracomment.reply.item.XXReplyPreViewBindItem
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.reader.zebra.loader.ObserverEntity

/**
 * 回复定位
 */
internal class AnchorLoadHandler(fragment: XXCommentDetailFragment,
                                viewDelegate: XXCommentDetailViewDelegate)
    : ICommentDetailLoadHandler(fragment, viewDelegate) {

    /**
     * Completion hook handed over by the pre-load item; kept until the next upward response, where
     * onLoadMore invokes it.
     */
    private var finishCallback: (() -> Unit)? = null

    private val logTag = "AnchorLoadHandler"

    /**
     * 每页加载几条
     */
    private val pageSize = 10

    /**
     * 定位向上查询多少条
     */
    private val upperSize = 3

    /**
     * 定位向下查询多少条
     */
    private val bottomSize = 7

    /**
     * 预加载条目
     */
    private val preViewItem = XXReplyPreViewBindItem()

    /**
     * First reply shown before an upward load; once the older page is inserted, the list is
     * re-anchored to it so the view stays on the same reply.
     */
    private var anchorReplyId: String? = null

    /**
     * Wires the upward-paging trigger: when the pre-load item asks to load, its finish callback is
     * saved and older replies are requested.
     */
    init {
        preViewItem.setPreLoadListener(object : IPreLoad {
            override fun preLoad(finish: () -> Unit) {
                finishCallback = finish
                loadMore(TYPE_UP)
            }
        })
    }

    /**
     * Mutates the response's own item list in place, so whatever is later handed to the adapter no
     * longer starts with the detail header.
     */
    private fun removeHeadItem(entity: ObserverEntity<*>) {
        val list = entity.zebra.getViewBindItems()
        if (!list.isNullOrEmpty() && list[0] is XXCommentDetailHeadViewBindItem) {
            list.removeAt(0)
        }
    }

    /**
     * Returns the adapter position of the matching reply row, with the row itself, or (-1, null)
     * when no row matches or the adapter has no data; the position counts header and pre-load rows
     * too.
     */
    private fun findAnchorItem(anchorId: String?): Pair<Int, XXCommentReplyViewBindItem?> {
        val data = fragment.mAdapter?.getData()
        if (data != null) {
            for ((index, o) in data.withIndex()) {
                val replyId = (o as? XXCommentReplyViewBindItem)?.getItemData()?.replyId
                if (replyId == anchorId) {
                    return Pair(index, o as XXCommentReplyViewBindItem)
                }
            }
        }

        return Pair(-1, null)
    }

    /**
     * Position of the anchor in the raw reply list of the response, or -1 for a null or empty list
     * or a null id; onLoadInit uses it to judge whether replies exist above the anchor.
     */
    private fun indexOfReply(list: List<ReplyToComment>?, anchorId: String?): Int {
        if (list.isNullOrEmpty() || anchorId==null) {
            return -1
        }
        for ((index, item) in list.withIndex()) {
            if (item.replyId == anchorId) {
                return index
            }
        }

        return -1
    }

    private fun highlightAnchor(anchorInfo: Pair<Int, XXCommentReplyViewBindItem?>,
                                handler: AnchorLoadHandler
    ) {
        // The flag passed is true only when a non-empty sub-reply id was supplied through
        // initParams.
        anchorInfo.second?.highlight(!TextUtils.isEmpty(handler.subAnchorId))
    }

    override fun loadInitial() {
        // A null subAnchorId is sent as an empty value; request code 0 marks this as the initial
        // load.
        val requestUrl = "?anchoringId=$anchorId&inclusive=true&upperSize=$upperSize&bottomSize=$bottomSize&subReplyId=${subAnchorId?: ""}"
        val params = buildRequestBundle()
        params.putString(XXCommentDetailViewModel.paramsKey, requestUrl)

        fragment.loadData(0, params)
    }

    override fun loadMore(loadType: Int) {
        // The direction is recorded first because onLoadMore reads loadType to choose its branch.
        // Up anchors on the first reply row and asks for upperSize = pageSize; down anchors on the
        // last row and asks for bottomSize.
        super.loadMore(loadType)
        val requestUrl: String
        if (loadType == TYPE_UP) {
            anchorReplyId = findFirstReplyId()
            requestUrl = "?anchoringId=$anchorReplyId&upperSize=$pageSize"
        } else {
            requestUrl = "?anchoringId=${getReplyIdOfLastItem()}&bottomSize=$pageSize"
        }

        val params = buildRequestBundle()
        params.putString(XXCommentDetailViewModel.paramsKey, requestUrl)

        fragment.loadData(2, params)
    }

    override fun loadRefresh() {
        // Refresh is not supported in anchored mode; the call only logs.
        Logger.w(logTag, "not support load refresh.")
    }

    /**
     * 初始化返回
     */
    override fun onLoadInit(entity: ObserverEntity<*>) {
        if (!entity.isSuccess()) {
            viewDelegate.showView(viewDelegate.emptyView)
            return
        }
        val detail = parseDetail(entity)
        // A missing detail or a missing book comment is shown as the deleted state rather than as
        // the empty view.
        if (detail==null || detail.bookComment==null) {
            Logger.i(logTag, "onLoadInit comment deleted." )
            viewDelegate.showView(null)
            viewDelegate.showDeletedState()
            return
        }

        val comment = detail.bookComment
        fragment.setBookComment(comment)

        val headReplyList = detail.headReplyList
        val anchorIndexOfList = indexOfReply(headReplyList, anchorId)
        Logger.i(logTag, "find anchor index = ${anchorIndexOfList}")
        viewDelegate.bindComment(comment)

        val list = entity.zebra.getViewBindItems()
        // Example: anchor at index 5 of the reply list, 5 >= 3, so older replies may exist and the
        // header is replaced by the pre-load row. At index 2 the list already reaches the top, so
        // the header stays.
        if (!list.isNullOrEmpty() && list.size>0 && anchorIndexOfList>=upperSize) {
            // 超过预期数据就添加预加载条目，替换详情头部
            removeHeadItem(entity)
            list.add(0, preViewItem)
        }
        if (headReplyList.isNullOrEmpty()) {
            fragment.mAdapter?.loadMoreEnd()
        } else {
            fragment.mAdapter?.loadMoreComplete()
        }
        fragment.mAdapter?.setNewData(entity.zebra.getViewBindItems())
        viewDelegate.showView(viewDelegate.recyclerView)

        // Looked up after setNewData, so the position is an adapter position. The highlight is
        // posted 100 ms later, after the scroll set by the anchor controller.
        val anchor = findAnchorItem(anchorId)
        if (anchor.first>=0) {
            anchorController.setAnchor(anchor.first)
            fragment.handler.postDelayed({
                highlightAnchor(anchor, this)
            }, 100)
        } else {
            ReaderToast.makeTextWithMessage(fragment.context, "评论不存在，或已删除", 1).show()
        }
    }

    /**
     * 加载更多
     */
    override fun onLoadMore(entity: ObserverEntity<*>) {
        if (loadType== TYPE_UP) {
            // Called before parsing, so the pre-load item is released even when the response
            // cannot be parsed.
            finishCallback?.invoke()
            val detail = parseDetail(entity) ?: return
            val sourceList = detail.headReplyList
            val sourceSize = if(sourceList != null) sourceList.size else 0
            val list = entity.zebra.getViewBindItems()
            // Example: 4 replies come back (< 10), so the top is reached: the pre-load row goes,
            // the replies are put at 0, and a fresh header goes above them. A full page instead
            // drops the response's header and inserts at 1, below the pre-load row that stays at
            // 0.
            if (sourceSize< pageSize) {
                // 不足一页，则可以移出预加载条目
                removePreViewItem()
                if (!list.isNullOrEmpty() && list.size>0) {
                    fragment.mAdapter?.getData()?.addAll(0, list)
                }
                fragment.mAdapter?.getData()?.add(0, XXCommentDetailHeadViewBindItem(detail.bookComment))

            } else if (!list.isNullOrEmpty() && list.size>0) {
                // 添加数据
                removeHeadItem(entity)
                fragment.mAdapter?.getData()?.addAll(1, list)
            }
            fragment.mAdapter?.notifyDataSetChanged()

            // Re-anchors on the reply that was first before the load. The -46 dp offset leaves
            // room above it.
            val anchor = findAnchorItem(anchorReplyId)
            Logger.i(logTag, "onLoadMore findAnchorIndex = ${anchor}.first")
            if (anchor.first>=0) {
                anchorController.offset = YWCommonUtil.dpToPx(-46f)
                anchorController.setAnchor(anchor.first)
            }

        } else {
            super.onLoadMore(entity)
        }
    }

    /**
     * Removes the pre-load row only when it is the first adapter row.
     */
    private fun removePreViewItem() {
        val adapter = fragment.mAdapter
        val data = adapter?.getData()
        if (data != null) {
            if (data.size>0 && data[0] is XXReplyPreViewBindItem) {
                    data.removeAt(0)
            }
        }
    }
}
