/*
 * Loads replies page by page. pageIndex starts at 1, goes into each request and advances after
 * every valid initial or load-more response; resetLoadState puts it back to 1. On a valid first
 * page it fills the adapter and, when the request was a refresh, anchors the list near its top.
 */
package com.xx.reader.paracomment.reply.databuild

import android.os.Bundle
import com.xx.reader.paracomment.reply.entity.ParaReplyLoadInfo
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.reader.zebra.loader.ObserverEntity

open class NormalReplyDataBuildHelper : BaseReplyDataBuildHelper() {
    private var pageIndex = 1
    private fun incrementPage() {
        pageIndex++
    }
    private fun resetPage() {
        pageIndex = 1
    }

    /**
     * Reads isAnchorAllReply back from the response's load info. When it is set, the list is
     * anchored at index 1 with an offset of minus 32 dp in pixels, for example -96 if dpToPx(32f)
     * gives 96.
     */
    private fun adjustAnchorOffset(entity: ObserverEntity<*>) {
        val bundle = entity.zebra.loadInfo
        val loadInfo = ParaReplyLoadInfo.fromBundle(bundle)
        if (!loadInfo.isAnchorAllReply) {
            return
        }
        anchorController.offset = YWCommonUtil.dpToPx(32f) * -1
        anchorController.setAnchor(1)
    }

    /**
     * isAnchorAllReply is true only for refresh requests, and adjustAnchorOffset later checks that
     * flag.
     */
    override fun buildLoadInfo(isRefresh: Boolean): Bundle {
        return ParaReplyLoadInfo.toBundle(
            page = pageIndex,
            pageSize = 10,
            isAnchorAllReply = isRefresh
        )

    }

    override fun onDataAddMore(entity: ObserverEntity<*>) {
        if (entity.isSuccess()) {
            val entityData = entity.zebra.viewBindItems
            if (!entityData.isNullOrEmpty()) {
                adapter.addData(entityData)
                adapter.loadMoreComplete()
            } else {
                adapter.loadMoreEnd()
            }
        } else {
            adapter.loadMoreFail()
        }
        // An empty or failed page leaves pageIndex unchanged, so the next load-more asks for the
        // same page again.
        if (isDataValid(entity)) {
            incrementPage()
        }

    }

    override fun onDataInit(entity: ObserverEntity<*>) {
        if (isDataValid(entity)) {
            incrementPage()
            adapter.setNewData(entity.zebra.viewBindItems)
            adapter.loadMoreComplete()
            frameView.showView(frameView.recyclerView)
            adjustAnchorOffset(entity)
        } else {
            frameView.showView(frameView.emptyView)
        }

    }

    override fun resetLoadState() {
        resetPage()
    }

}
