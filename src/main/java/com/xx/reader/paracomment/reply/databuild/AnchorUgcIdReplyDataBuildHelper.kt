/*
 * Loads replies around an anchor reply in two directions, keyed by creation time instead of page
 * number. onEnter resets the request to the anchor's time with no sort order and arms a one-shot
 * scroll. onDataInit records the first and last reply times, may insert the preview item after the
 * header, and then scrolls to and highlights the anchored reply. Load-more switches to descending
 * order from the last known time, while the preview item's preload switches to ascending order
 * from the first known time. onDataAddMore reads the order back from the response to decide which
 * time to advance.
 */
package com.xx.reader.paracomment.reply.databuild

import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.qq.reader.view.ReaderToast
import com.xx.reader.paracomment.reply.IPreLoad
import com.xx.reader.paracomment.reply.ParaReplyLog
import com.xx.reader.paracomment.reply.bean.ReplyData
import com.xx.reader.paracomment.reply.bean.ReplyResponse
import com.xx.reader.paracomment.reply.entity.ParaReplyLoadInfo
import com.xx.reader.paracomment.reply.item.XXReplyHeadViewBindItem
import com.xx.reader.paracomment.reply.item.XXReplyListViewBindItem
import com.xx.reader.paracomment.reply.item.XXReplyPreViewBindItem
import com.ixlefen.reader.zebra.loader.ObserverEntity

class AnchorUgcIdReplyDataBuildHelper : BaseReplyDataBuildHelper() {
    private val emptyAnchorId = null
    /**
     * Finish callback handed in by the preview item's preload; it is invoked when an ascending
     * page arrives that still reports earlier data.
     */
    private var preLoadFinishedCallback: (() -> Unit)? = null
    /**
     * Set in onEnter and cleared by the first scrollToAnchor, so the anchor scroll and its
     * not-found toast happen once per entry.
     */
    private var pendingAnchorScroll = false

    /**
     * Sent as curType: null on the first request, then SORT_ASC or SORT_DESC. onDataAddMore only
     * checks for SORT_ASC, so any other value, null included, takes the descending branch.
     */
    private var sortOrder: String? = emptyAnchorId
    /**
     * Time sent with the next request: the anchor's time after resetLoadState, then preCreateTime
     * or nextCreateTime.
     */
    private var currentCreateTime: Long = -1L
    /**
     * First reply's time from the latest initial or ascending page; -1 when that page had no
     * replies.
     */
    private var preCreateTime: Long = -1L
    /**
     * Last reply's time from the latest initial or descending page; -1 when that page had no
     * replies.
     */
    private var nextCreateTime: Long = -1L
    /**
     * This single instance is reused: insertPreViewItem adds it, and removePreViewItem takes out
     * the first preview item it finds.
     */
    private var preViewItem = XXReplyPreViewBindItem()

    companion object{
        const val  SORT_ASC = "asc"
        const val SORT_DESC = "desc"
    }

    /**
     * A null response gives null; data of another type throws ClassCastException.
     */
    private fun getReplyData(entity: ObserverEntity<*>): ReplyData? {
        val response = entity.zebra.data as ReplyResponse?
        return response?.data
    }
    /**
     * Removing through the iterator changes adapter.data without telling the adapter, so the whole
     * list is refreshed afterwards.
     */
    private fun removePreViewItem() {
        val iterator = adapter.data.iterator()
        while (iterator.hasNext()) {
            if (iterator.next() is XXReplyPreViewBindItem) {
                iterator.remove()
                break
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Both order helpers only change fields; they take effect when buildLoadInfo next builds a
     * request.
     */
    private fun useAscendingOrder() {
        currentCreateTime = preCreateTime
        sortOrder = SORT_ASC
    }

    private fun useDescendingOrder() {
        currentCreateTime = nextCreateTime
        sortOrder = SORT_DESC
    }
    fun setPreLoadFinishedCallback(callback: (() -> Unit)?) {
        preLoadFinishedCallback = callback
    }
    /**
     * Looks for the item whose ugcId equals the anchor ugcId. On a match it highlights the item
     * 100 ms later, anchors the list at that index and returns from the whole method, because
     * return inside inline forEachIndexed leaves scrollToAnchor. With no match, it shows a long
     * toast only if the anchor id is non-empty.
     */
    private fun scrollToAnchor() {
        if (!pendingAnchorScroll) return

        pendingAnchorScroll = false
        adapter.data.forEachIndexed { index, item ->
            (item as? XXReplyListViewBindItem)?.let {
                if (transferInfo.anchorUgcId == it.data.ugcId) {
                    ParaReplyLog.logInfoPersist("anchorItem | 锚定成功: ugcId:${it.data.ugcId} index: $index")
                    fragment.handler.postDelayed({ it.highlight() }, 100)
                    anchorController.setAnchor(index)
                    return
                }
            }
        }
        if (!TextUtils.isEmpty(transferInfo.anchorUgcId)) {
            ReaderToast.makeTextWithMessage(fragment.context, "评论不存在，或已删除", Toast.LENGTH_LONG)
                .show()
        }
    }
    /**
     * Adds the preview item at index 1, into the response's own list, so onDataInit later passes
     * it to setNewData. For example, [head, r1, r2] with pre data becomes [head, preview, r1, r2].
     * A lone [head], or a list whose first item is not a header, stays unchanged.
     */
    private fun insertPreViewItem(entity: ObserverEntity<*>) {
        val items = entity.zebra.viewBindItems ?: return

        // 如果 items 少于两条，则不处理
        val minimumItemCount = 2
        if (items.size < minimumItemCount) {
            return
        }

        // 如果没有预加载数据，也不处理
        if (!hasPreData(entity)) {
            return
        }

        // 如果第一个 item 不是 XXReplyHeadViewBindItem，则不处理
        val firstItem = items[0]
        if (firstItem !is XXReplyHeadViewBindItem) {
            return
        }

        // 添加预加载项目
        items.add(1, preViewItem)
    }
    /**
     * False when there is no ReplyData or when isHavePreData is null or false.
     */
    private fun hasPreData(entity: ObserverEntity<*>): Boolean {
        return getReplyData(entity)?.isHavePreData == true
    }
    /**
     * Returns the createTime of the first and last reply in list order, with a missing time
     * becoming 0. For example, [300, 200, 100] gives (300, 100), and a single reply gives its time
     * twice. No data or an empty list gives null, which callers turn into -1.
     */
    private fun getCreateTimeRange(entity: ObserverEntity<*>): Pair<Long, Long>? {
        val data = getReplyData(entity) ?: return null
        val replyList = data.replyList ?: return null
        if (replyList.isEmpty()) {
            return null
        }
        val firstReplyCreateTime = replyList[0].createTime
        val lastReplyCreateTime = replyList[replyList.size - 1].createTime
        return Pair(firstReplyCreateTime ?: 0L, lastReplyCreateTime ?: 0L)
    }

    /**
     * Always asks for 10 replies with the current order and time; isRefresh is unused.
     */
    override fun buildLoadInfo(isRefresh: Boolean): Bundle {
        return ParaReplyLoadInfo.toBundle(
            count = 10,
            curType = sortOrder,
            createTime = currentCreateTime
        )
    }

    /**
     * The branch follows curType in the load info carried by the response, not the current
     * sortOrder field.
     */
    override fun onDataAddMore(entity: ObserverEntity<*>) {
        // Passed as the first argument of adapter.addData: 1 when no more earlier data is
        // reported, 2 when it is.
        val loadMoreState = 1
        val preLoadMoreState = 2
        val bundle = entity.zebra.loadInfo
        val info = ParaReplyLoadInfo.fromBundle(bundle)
        val isSortAscending = info.curType == SORT_ASC
        if (isSortAscending) {
            val loadMoreType: Int
            // The preview removal or callback runs before the validity check, so it also happens
            // on a failed or empty response.
            if (!hasPreData(entity)) {
                loadMoreType = loadMoreState
                removePreViewItem()

            } else {
                loadMoreType = preLoadMoreState
                preLoadFinishedCallback?.invoke()
            }

            if (!isDataValid(entity)) {
                return
            }

            val entityData = entity.zebra.viewBindItems ?: return
            adapter.addData(loadMoreType, entityData)

            // Only preCreateTime moves here, so a later descending load still starts from the
            // existing nextCreateTime.
            val timeRange = getCreateTimeRange(entity)
            preCreateTime = timeRange?.first ?: -1L
            ParaReplyLog.logInfoPersist("onDataAddMore | preCreateTime:$preCreateTime")
            return
        } else {
            // A successful response with items appends them and records the last reply's time. A
            // successful response with no items ends loading, and a failure marks load-more failed
            // while keeping nextCreateTime.
            if (entity.isSuccess()) {
                val entityData = entity.zebra.viewBindItems
                if (!entityData.isNullOrEmpty()) {
                    adapter.addData(entityData)
                    adapter.loadMoreComplete()

                    val timeRange = getCreateTimeRange(entity)
                    nextCreateTime = timeRange?.second ?: -1L
                    ParaReplyLog.logInfoPersist("onDataAddMore | nextCreateTime:$nextCreateTime")
                } else {
                    adapter.loadMoreEnd()
                }
            } else {
                adapter.loadMoreFail()
            }
            return
        }
    }

    override fun onDataInit(entity: ObserverEntity<*>) {
        if (!isDataValid(entity)) {
            ParaReplyLog.logWarn("onDataInit | Data Error")
            frameView.showView(frameView.emptyView)
            return
        }
        // Both bounds come from this page: the first reply feeds ascending requests and the last
        // feeds descending ones.
        val timeRange = getCreateTimeRange(entity)
        preCreateTime = timeRange?.first ?: -1L
        nextCreateTime = timeRange?.second ?: -1L
        ParaReplyLog.logInfoPersist("onDataInit | preCreateTime:$preCreateTime nextCreateTime:$nextCreateTime")

        // Inserted before setNewData so the preview item is in the list the adapter receives.
        insertPreViewItem(entity)
        val replyData = getReplyData(entity)
        // A valid item list with no ReplyData is treated as a deleted thread.
        if (replyData == null) {
            ParaReplyLog.logWarn("onDataInit | Data Error deletedView")
            frameView.showView(frameView.emptyView)
            fragment.deletedView()
            return
        }

        if (isDataValid(entity)) {
            adapter.setNewData(entity.zebra.viewBindItems)

            // Fewer than 5 replies ends load-more at once, although each request asks for 10; the
            // reply count decides, not the item count with header and preview.
            if ((replyData.replyList?.size ?: 0) < 5) {
                adapter.loadMoreEnd()
            } else {
                adapter.loadMoreComplete()
            }

            frameView.showView(frameView.recyclerView)
        } else {
            frameView.showView(frameView.emptyView)
        }

        // Posted 100 ms later, so it runs after the list update; it does nothing unless onEnter
        // armed pendingAnchorScroll.
        fragment.handler.postDelayed({
            scrollToAnchor()
        }, 100)
    }

    /**
     * The preload keeps the finish callback, switches to ascending order and requests data type 2.
     */
    override fun onEnter() {
        super.onEnter()
        resetLoadState()
        preViewItem.setPreLoadListener(object : IPreLoad {
            override fun preLoad(finish: () -> Unit) {
                setPreLoadFinishedCallback(finish)
                useAscendingOrder()
                requestData(2)
            }
        })
        pendingAnchorScroll = true
    }

    /**
     * Only sets descending order from the last known time; no request is sent here.
     */
    override fun onLoadMore() {
        useDescendingOrder()
    }
    /**
     * preCreateTime and nextCreateTime keep their old values.
     */
    override fun resetLoadState() {
        sortOrder = emptyAnchorId
        currentCreateTime = transferInfo.anchorTime
    }


}
