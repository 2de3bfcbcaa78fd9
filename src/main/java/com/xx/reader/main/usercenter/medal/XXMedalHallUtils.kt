/*
 * Requests the add-medal URL with medalId 1 on a GlobalScope coroutine, so the caller does not
 * wait. It logs the raw response and logs an error when the code is not 0.
 */
package com.xx.reader.main.usercenter.medal

import com.qq.reader.component.logger.Logger
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.net.NetReq
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal object XXMedalHallUtils {
    fun addOldFanMedal () {
        val url = ServerUrl.UserCenter.addMedalUrl.plus("?medalId=1")
        GlobalScope.launch {
            val json = NetReq(JSONObject::class.java)
                .setUrl(url)
                .loadWithCoroutine()
            Logger.i("XXMedalHallUtils", "json: ${json.responseString}", true)
            // A missing body or missing code field counts as failure too, because null is not
            // equal to 0.
            if(json.data?.opt("code")!=0) {
                Logger.e("XXMedalHallUtils", "addOldFanMedal 请求铁粉勋章失败", true)
            }
        }
    }
}
