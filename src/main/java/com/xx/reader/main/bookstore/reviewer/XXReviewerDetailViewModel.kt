/*
 * Loads the reviewer detail page. loadLiveData requests one page of the reviewer index as a
 * bookstore response and hands it to XXReviewerDetailItemBuilder, which turns it into list rows.
 * The load signal is read from the page arguments.
 */
package com.xx.reader.main.bookstore.reviewer

import android.os.Bundle

import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.main.bookstore.bean.XXBookStoreResponseBean
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData

class XXReviewerDetailViewModel : BasePageFrameViewModel() {

    override fun loadLiveData(pageArguments: Bundle): ZebraLiveData {
        return Zebra.with(XXBookStoreResponseBean::class.java)
            .url(buildRequestUrl(pageArguments))
            .itemBuilder(XXReviewerDetailItemBuilder())
            .cache(0,null)
            .load(LoadSignal.getSignal(pageArguments))
    }

    /**
     * Missing keys fall back to pagestamp 0 and pagesize 20, which gives for example
     * reviewerIndexUrl?pagestamp=0&pagesize=20.
     */
    private fun buildRequestUrl(pageArguments: Bundle): String {
        val pageParam = LoadSignal.getPageInfo(pageArguments)
        val pageStamp = pageParam.getInt("pagestamp")
        val pageSize = pageParam.getInt("pagesize",20)
        return buildString {
            append(ServerUrl.BookStore.reviewerIndexUrl).append("?pagestamp="+pageStamp)
                .append("&pagesize="+pageSize)
        }
    }

    companion object
}
