/*
 * Reports a praise result: bare success, or failure with code and message.
 */
package com.xx.reader.api.listener

interface ParaPraiseListener {

    /**
     * 成功回调
     */
    fun onSuccess()

    /**
     * 失败回调
     */
    fun onFailed(code: Int, message: String)

}
