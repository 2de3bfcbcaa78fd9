package com.xx.reader.api.listener

/**
 * 用于黄金句段评论发布请求监听
 */
interface GoldenSentenceCommentPublishListener {

    /**
     * 发布成功回调
     */
    fun onSuccess()

    /**
     * 发布失败回调
     */
    fun onFailed(code: Int, message: String)

}
