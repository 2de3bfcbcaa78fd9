/*
 * Returns a nullable ReplyModel on success, or only a message on failure.
 */
package com.xx.reader.api.listener

import com.xx.reader.api.bean.ReplyModel

interface ParaReplyListener {

    /**
     * 成功回调
     */
    fun onSuccess(data: ReplyModel?)

    /**
     * 失败回调
     */
    fun onFailed(message: String)

}
