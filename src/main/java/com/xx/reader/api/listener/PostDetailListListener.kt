package com.xx.reader.api.listener

import com.xx.reader.api.bean.PostDetailModel

/**
 * 话题（轻小说 & 同人区）的数据回调
 */
interface PostDetailListListener {

    /**
     * 成功回调
     * @param data 按照列表需要的格式进行组合好的数据
     */
    fun onSuccess(data: PostDetailModel?)

    /**
     * 请求失败
     * @param message 错误信息
     */
    fun onFailed(message: String)

}
