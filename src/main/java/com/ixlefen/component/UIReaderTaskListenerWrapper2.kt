/*
 * Adapts a JSON network task listener to a typed UI listener: each reply is parsed for its code,
 * message and a T built from classOfT, and the result is posted through YWHandler to onSuccess or
 * onError.
 */
package com.ixlefen.component

import com.ixlefen.baseutil.ext.getCode
import com.ixlefen.baseutil.ext.getMsg
import com.ixlefen.baseutil.ext.parseData
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

/**
 * 网络数据封装类, json 结果类.
 *
 */
internal class UIReaderTaskListenerWrapper2<T>(
    private val classOfT: Class<T>,
    private val taskListener: UIReaderTaskListener<T>
) : ReaderJSONNetTaskListener {

    /**
     * 网络错误
     */
    override fun onConnectionError(task: ReaderProtocolTask?, exception: Exception?) {
        // Connection failures always reach onError with code -1 and a fixed retry message.
        YWHandler.getInstance().post { taskListener.onError(-1, "网络错误,请稍后重试") }
    }

    /**
     * 接收到数据
     */
    override fun onConnectionRecieveData(task: ReaderProtocolTask?, rawData: String?, region: Long) {
        // Code, message and data are all extracted before posting, so the posted block only
        // dispatches.
        val code = getCode(rawData)
        val msg = getMsg(rawData) ?: "网络错误,请稍后重试"
        val result = parseData(rawData, classOfT)
        YWHandler.getInstance().post {
            // Only code 0 counts as success; any other code goes to onError with msg, which falls
            // back to the fixed text when getMsg gives null.
            if (code == 0) {
                taskListener.onSuccess(code, result)
            } else {
                taskListener.onError(code, msg)
            }
        }
    }
}
