/*
 * Loads the medal hall by building the all-medals URL and passing it to Zebra with
 * XXMedalHallItemBuilder, which turns the response into list items.
 */
package com.xx.reader.main.usercenter.medal

import android.os.Bundle
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.main.usercenter.medal.bean.XXMedalHallResponseBean
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData

internal class XXMedalHallViewModel : BasePageFrameViewModel() {
    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val loadInfo = params.getBundle("LOAD_INFO")
        val url = ServerUrl.UserCenter.medalAllV2Url
            .plus("?")
            .plus("currentGuid=${loadInfo?.getString("currentGuid","")}")

        val signal = LoadSignal.getSignal(params)
        return Zebra.with(XXMedalHallResponseBean::class.java)
            .url(url)
            .itemBuilder(XXMedalHallItemBuilder())
            .load(signal)
    }

    companion object
}
