package com.xx.reader.api.listener

/**
 * 关注作者的相关监听
 */
interface AuthorFollowListener {

    /**
     * 关注作者的成功回调
     */
    fun onSuccess()

    /**
     * 关注作者的失败回调
     */
    fun onFailed(code: Int, message: String)

}
