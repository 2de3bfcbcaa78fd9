/*
 * Loads one page of the second-page feed. loadLiveData takes the target URL and extra query text
 * from the launch extras, and the page index from the load info. It builds the request URL with a
 * fixed page size of 20. It then hands that URL to Zebra together with the response class, the
 * item builder and the load signal.
 */
package com.xx.reader.secondpage

import android.os.Bundle
import android.text.TextUtils
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.CommonPageFrameFragment
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData

class XXSecondPageViewModel : BasePageFrameViewModel() {

    companion object {
        private val DEFAULT_SECOND_PAGE_URL = ServerUrl.Feed.secondPageUrl
    }

    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val launchBundle = LoadSignal.getPageInfo(params)
        val pageBundle = LoadSignal.getLoadInfo(params)
        val launchParams = LaunchParams.parse(launchBundle)
        // 未传入地址时使用默认地址
        val secondPageUrl: String =
            launchParams?.extras?.getString("second_page_url") ?: DEFAULT_SECOND_PAGE_URL
        // Appended verbatim after '&'; a missing or empty value adds nothing.
        val customArguments = launchParams?.extras?.getString("custom_second_page_arguments")
        // Page number comes from the load info, not the launch extras.
        val pageIndex = CommonPageFrameFragment.parsePageIndex(pageBundle)
        val url = StringBuilder().apply {
            append(secondPageUrl)
            // The separator depends on whether a query already exists. With page 2, a base of
            // host?a=1 gives host?a=1&page=2&pageSize=20, and a base without '?' gives
            // host?page=2&pageSize=20.
            if (secondPageUrl.contains("?")) {
                append("&")
            } else {
                append("?")
            }
            append("page=")
            append(pageIndex)
            append("&")
            append("pageSize=")
            append(20)
            if (!TextUtils.isEmpty(customArguments)) {
                append("&")
                append(customArguments)
            }
        }.toString()
        // The load signal is taken from the same params bundle that supplied the page and launch
        // info.
        return Zebra.with(XXSecondPageBean::class.java).url(url).itemBuilder(XXSecondPageViewBindItemBuilder())
            .cache(1, null).load(LoadSignal.getSignal(params))
    }

}
