/*
 * Builds the request for one page of read backgrounds and hands it to Zebra. Zebra loads an
 * XXReadBackgroundResponse from that URL under the given load signal and turns it into bind items
 * through XXMyReadBackgroundBindItemBuilder.
 */
package com.xx.reader.main.usercenter.decorate.readbackground

import android.os.Bundle
import com.qq.reader.appconfig.ServerUrl
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.CommonPageFrameFragment
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.main.usercenter.decorate.readbackground.bean.XXReadBackgroundResponse
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData

class XXMyReadBackgroundViewModel : BasePageFrameViewModel() {
    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val loadSignal = LoadSignal.getSignal(params)
        // The page index is parsed from the load info in the same bundle that supplies the load
        // signal.
        val pageIndex = CommonPageFrameFragment.parsePageIndex(
            LoadSignal.getLoadInfo(
                params
            ))
        // For example, page index 2 gives backDressListUrl + "?queryType=3&page=2&pageSize=10",
        // and the page size stays fixed at 10.
        val url = ServerUrl.MyDecorateSpace.backDressListUrl + "?queryType=3&page=${pageIndex}&pageSize=10"
        Logger.i("XXMyReadBackgroundViewModel", "getZebraLiveData | url: $url")
        return Zebra.with(XXReadBackgroundResponse::class.java)
            .url(url)
            .itemBuilder(XXMyReadBackgroundBindItemBuilder())
            .load(loadSignal)
    }

    companion object

}
