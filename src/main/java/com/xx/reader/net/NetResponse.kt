package com.xx.reader.net

class NetResponse<T>(private val requestParams: NetQuestParams) {
    var responseString:String? = null
    /**
     * Set only by loadSuspend; performRequest leaves it at 0.
     */
    var code = 0
    var data:T? = null
    var msg = ""
    var exception:Exception? = null
}
