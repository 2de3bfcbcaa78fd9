/*
 * Signals only success or failure; neither callback carries any data.
 */
package com.xx.reader.api.listener

interface IBookShelfListener {
    /**
     * 添加书架成功的回调接口
     */
    fun onSuccess()
    /**
     * 添加书架失败的回调接口
     */
    fun onFail()
}
