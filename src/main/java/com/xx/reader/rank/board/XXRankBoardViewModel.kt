/*
 * Builds a paged rank-list request from the page frame's load signal. loadLiveData reads the
 * category, tab, page and page size and builds the query URL. It hands Zebra an item builder
 * created with the same page and page size, so the displayed ranks match the requested page.
 */
package com.xx.reader.rank.board

import android.os.Bundle

import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.rank.bean.XXRankListDispatchBean
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData

class XXRankBoardViewModel : BasePageFrameViewModel() {

    companion object {

    }

    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val bundle = LoadSignal.getLoadInfo(params)
        val gid = bundle.getInt("cId")
        // A missing tabId becomes -1, while the other keys fall back to getInt's default of 0.
        val tid = bundle.getInt("tabId", -1)
        val page = bundle.getInt("pagestamp")
        val pageSize = bundle.getInt("pagesize")
        val url = buildUrl(gid, tid, page, pageSize)
        return Zebra.with(XXRankListDispatchBean::class.java)
            .url(url)
            .itemBuilder(XXRankBoardItemBuilder(page, pageSize))
            .cache(0, null)
            .load(LoadSignal.getSignal(params))
    }

    /**
     * Values are appended unencoded in a fixed order: cId, tabId, pagestamp, pagesize.
     */
    private fun buildUrl(cId: Int, tabId: Int, page: Int, pageSize: Int): String {
        return StringBuilder(ServerUrl.BookStore.rankListDispatchUrl)
            .append("?cId=$cId")
            .append("&tabId=$tabId")
            .append("&pagestamp=$page")
            .append("&pagesize=$pageSize")
            .toString()
    }

}
