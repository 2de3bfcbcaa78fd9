package com.xx.reader.api.listener

import com.xx.reader.api.bean.PostReplyDetailModel

/**
 * 轻小说的话题回复列表数据回调接口
 */
interface PostReplyDetailListListener {

    /**
     * 成功回调
     * @param data 按照列表需要的格式进行组合好的数据
     */
    fun onSuccess(data: PostReplyDetailModel?)

    /**
     * 请求失败
     * @param message 错误信息
     */
    fun onFailed(message: String)

}
