package com.xx.reader.api.listener

import com.xx.reader.api.bean.BookClubTabAuthorListModel

/**
 * 书友圈作者列表的请求数据回调接口
 */
interface BookClubAuthorListListener {

    /**
     * 成功回调
     * @param data 按照作者列表需要的格式进行组合好的数据
     */
    fun onSuccess(data: BookClubTabAuthorListModel?)

    /**
     * 请求失败
     * @param message 错误信息
     */
    fun onFailed(message: String)

}
