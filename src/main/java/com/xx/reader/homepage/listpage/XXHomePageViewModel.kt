/*
 * Turns the page number carried in the load bundle into a recommendation-list request for Zebra.
 * The response is parsed as XXHomePageBean, and list items are built by an item builder given the
 * same page number.
 */
package com.xx.reader.homepage.listpage

import android.os.Bundle

import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData

class XXHomePageViewModel : BasePageFrameViewModel() {
    private fun buildHomepageUrl(pageNo: Int, pageSize: Int): String {
        // For example, pageNo 2 and pageSize 20 append "?pageNo=2&pageSize=20" to
        // recommendListUrl; the "?" is added unconditionally.
        val sb = StringBuilder(ServerUrl.Homepage.recommendListUrl)
            .append("?${"pageNo=${pageNo}"}")
            .append("&${"pageSize=$pageSize"}")
        return sb.toString()
    }

    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val bundle = LoadSignal.getLoadInfo(params)
        // The tab fragment always puts pageNo; a bundle without it yields 0. pageSize falls back
        // to 20 because the fragment never sets it.
        val pageNo = bundle.getInt("pageNo")
        val pageSize = bundle.getInt("pageSize", 20)
        return Zebra.with(XXHomePageBean::class.java)
            .url(buildHomepageUrl(pageNo, pageSize))
            .itemBuilder(XXHomePageItemBuilder(pageNo))
            .cache(1) {
                0L
            }
            .load(LoadSignal.getSignal(params))
    }

    companion object
}
