package com.xx.reader.api.listener

import com.xx.reader.api.bean.BookClubTabListModel

/**
 * 书友圈列表的请求数据回调
 */
interface BookClubTabListListener {

    /**
     * 成功回调
     * @param data 按照列表需要的格式进行组合好的数据
     */
    fun onSuccess(data: BookClubTabListModel?)

    /**
     * 请求失败
     * @param message 错误信息
     */
    fun onFailed(message: String)

}
