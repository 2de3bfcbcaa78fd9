package com.xx.reader.api.listener

import com.xx.reader.api.bean.BookClubTabModel

/**
 * 书友圈主列表的请求数据回调接口
 */
interface BookClubTabListener {

    /**
     * 成功回调
     * @param data 按照列表需要的格式进行组合好的数据
     */
    fun onSuccess(data: BookClubTabModel?)

    /**
     * 请求失败
     * @param message 错误信息
     */
    fun onFailed(message: String)

}
