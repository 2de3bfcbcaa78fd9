/*
 * Loads the book-honor page. It reads the book id from the launch parameters in the page bundle
 * and builds the honor list URL from it. It then hands that URL and the row builder to Zebra,
 * which fetches XXBookHonorBean and returns it as live data.
 */
package com.xx.reader.honor

import android.os.Bundle
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData

class XXBookHonorViewModel : BasePageFrameViewModel(){

    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val data = LoadSignal.getPageInfo(params)
        val launchParams = LaunchParams.parse(data)
        val cbid = launchParams.extras.getLong("cbid")
        return Zebra.with(XXBookHonorBean::class.java)
            .url(buildUrl(cbid))
            .itemBuilder(XXBookHonorPageBuilder())
            .cache(0, null)
            .load(LoadSignal.getSignal(params))
    }

    /**
     * Appends "cbid=<id>" directly to the configured base URL, so that URL must already end in a
     * separator; for example, id 123 adds "cbid=123".
     */
    private fun buildUrl(cbid: Long): String {
        return StringBuilder(ServerUrl.Honor.honorListUrl)
            .append("cbid")
            .append("=")
            .append(cbid)
            .toString()
    }

    companion object
}
