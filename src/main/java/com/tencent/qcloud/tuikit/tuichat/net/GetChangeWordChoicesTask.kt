/*
 * Network task that POSTs the given Choice items as JSON to the change-word choices URL. The
 * overrides supply the method, body and content type to the ReaderProtocolJSONTask base.
 */
package com.tencent.qcloud.tuikit.tuichat.net

import com.qq.reader.component.logger.Logger
import com.xx.reader.virtualcharacter.bean.Choice
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

import org.json.JSONArray
import org.json.JSONObject

/**
 {
"choices":[
{
"msg":"选项1",
"msgType":0,// text
"selected":true // 是否是当前已选择的
}
]
}
 */

open class GetChangeWordChoicesTask(var choices:List<Choice>, listener: ReaderJSONNetTaskListener?): ReaderProtocolJSONTask(listener){
    private val TAG = "GetChangeWordChoicesTask"
    init {
        mUrl = ChatServerUrl.CHAT_GET_CHOICES
    }

    override fun getRequestMethod(): String? {
        return "POST"
    }

    /**
     * Copies only msg, msgType and selected from each choice, keeping list order, into a "choices"
     * array. An empty list still sends {"choices":[]}. Since choices is a var, the list held when
     * this runs is the one sent.
     */
    override fun getRequestContent(): String {
        val dataJson = JSONObject()
        val array = JSONArray()
        choices.forEach {
            val item = JSONObject()
            item.put("msg", it.msg)
            item.put("msgType", it.msgType)
            item.put("selected", it.selected)
            array.put(item)
        }
        dataJson.put("choices", array)
        val content = dataJson.toString()
        // Logs the whole body at info level before returning it.
        Logger.i(TAG, "requestContent = $content")
        return content
    }

    override fun getContentType(): String {
        return "application/json"
    }

}
