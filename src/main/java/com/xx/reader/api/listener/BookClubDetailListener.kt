package com.xx.reader.api.listener

import com.xx.reader.api.bean.BookClubDetailModel

/**
 * A success may still deliver null data, so callers must check it.
 */
interface BookClubDetailListener {

    /**
     * 成功回调
     * @param data 按照列表需要的格式进行组合好的数据
     */
    fun onSuccess(data: BookClubDetailModel?)

    /**
     * 请求失败
     * @param message 错误信息
     */
    fun onFailed(message: String)

}
