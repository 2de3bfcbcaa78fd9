/*
 * Holds the collaborators a reply data helper shares and defines the hooks a loader drives. init
 * must run first: every lateinit field is set only there, and reading one earlier throws.
 * Subclasses set request parameters in buildLoadInfo and fill the adapter in onDataInit and
 * onDataAddMore. They send new requests through requestData, which passes the data type to the
 * fragment.
 */
package com.xx.reader.paracomment.reply.databuild

import android.content.Context
import android.os.Bundle
import com.qq.reader.pageframe.QuickRecyclerViewAdapter
import com.xx.reader.paracomment.reply.XXParaCommentReplyFragment
import com.xx.reader.paracomment.reply.XXParaCommentReplyViewDelegate
import com.xx.reader.paracomment.reply.entity.ParaTransferInfo
import com.xx.reader.utils.RecyclerViewAnchorController
import com.ixlefen.reader.zebra.loader.ObserverEntity

abstract class BaseReplyDataBuildHelper () {
    lateinit var transferInfo: ParaTransferInfo
    lateinit var adapter: QuickRecyclerViewAdapter
    lateinit var frameView :XXParaCommentReplyViewDelegate
    lateinit var fragment: XXParaCommentReplyFragment
    lateinit var anchorController: RecyclerViewAnchorController
    lateinit var context: Context

    /**
     * True only for a successful entity whose item list is non-null and non-empty.
     */
    fun  isDataValid(entity: ObserverEntity<*>): Boolean {
        if (entity.isSuccess()) {
            val entityData = entity.zebra.viewBindItems ?: return false
            return !entityData.isEmpty()
        }
        return false
    }

    fun init(
        fragment: XXParaCommentReplyFragment,
        transferInfo: ParaTransferInfo,
        adapter: QuickRecyclerViewAdapter,
        frameView: XXParaCommentReplyViewDelegate
    ) {
        this.transferInfo= transferInfo
        this.adapter = adapter
        this.frameView = frameView
        this.fragment = fragment
        // requireContext throws if the fragment is not attached, so init must run while it is.
        this.context = fragment.requireContext()
        // Each call to init builds a new anchor controller on the delegate's recycler view.
        this.anchorController = RecyclerViewAnchorController(frameView.recyclerView)
    }


    protected fun requestData(
        dataType: Int
    ) {

        fragment.loadData(dataType)
    }

    open fun onEnter() {}
    open fun onLoadMore() {}
    //载入初始化数据
    abstract fun onDataInit(entity: ObserverEntity<*>)
    //载入更多数据
    abstract fun onDataAddMore(entity: ObserverEntity<*>)
    abstract fun buildLoadInfo(isRefresh: Boolean): Bundle
    abstract fun resetLoadState()


}
