package com.xx.reader.api.listener

import com.xx.reader.api.bean.BookInfo

/**
 * 获取书籍信息的相关收据接口
 */
interface IBookInfoCallBack {

    /**
     * 成功回调
     */
    fun onSuccess(bookInfo :BookInfo)

    /**
     * 失败回调
     */
    fun onFail(code:Int,msg:String)

}
