/*
 * Reports a completed share to the server. A lazily created single instance launches a GlobalScope
 * coroutine that POSTs to the share-complete URL, with the type as a query parameter.
 */
package com.xx.reader.mission.manager

import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.net.NetReq
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class XXShareBookManager {

    companion object {

        private val instanceLazy = lazy(
            mode = LazyThreadSafetyMode.SYNCHRONIZED,
            initializer = {
                XXShareBookManager()
            }
        )

        fun getInstance(): XXShareBookManager {
            return instanceLazy.value
        }

    }

    fun shareComplete(type: Int) {
        GlobalScope.launch {
            val url = ServerUrl.taskShareCompleteUrl + "?type=" + type
            // The response is not read, and shareComplete returns as soon as the coroutine is
            // launched.
            NetReq<JSONObject>(JSONObject::class.java).setUrl(url).usePost()
                .loadSuspend()
        }
    }

}
