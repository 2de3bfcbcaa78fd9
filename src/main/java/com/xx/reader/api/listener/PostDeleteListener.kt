package com.xx.reader.api.listener

/**
 * 帖子删除请求监听
 */
interface PostDeleteListener {

    /**
     * 删除成功回调
     */
    fun onSuccess()

    /**
     * 删除失败回调
     */
    fun onFailed(code: Int, message: String)

}
