package com.xx.reader.api.listener

import com.xx.reader.api.bean.ReadPageClubListBean

/**
 * Success delivers the nested ReadPageClubListBean.Data, which may be null.
 */
interface BookClubListForReadPageListener {

    /**
     * 成功回调
     * @param data 按照列表需要的格式进行组合好的数据
     */
    fun onSuccess(data: ReadPageClubListBean.Data?)

    /**
     * 请求失败
     * @param message 错误信息
     */
    fun onFailed(message: String)

}
