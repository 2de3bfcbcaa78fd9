package com.xx.reader.api.listener

import com.xx.reader.api.bean.ParaCommentListModel

/**
 * 段评数据获取接口回调
 */
interface ParaCommentListListener {

    /**
     * 成功回调
     * @param data 按照段评专有的数据结构组装好的泛型对象
     */
    fun onSuccess(data: ParaCommentListModel?)

    /**
     * 请求失败
     * @param message 错误信息
     */
    fun onFailed(message: String)

}
