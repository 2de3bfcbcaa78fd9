package com.xx.reader.api.listener

/**
 * 用于帖子( 包含轻小说 & 同人区 )评论发布请求监听
 */
interface PostCommentPublishListener {

    /**
     * 发布成功回调
     */
    fun onSuccess()

    /**
     * 发布失败回调
     */
    fun onFailed(code: Int, message: String)

}
