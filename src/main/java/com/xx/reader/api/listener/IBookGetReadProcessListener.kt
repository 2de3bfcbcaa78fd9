/*
 * Receives nullable progress values for a bid, or a failure message.
 */
package com.xx.reader.api.listener

/**
 * 书籍阅读进度的获取回调
 * bid：书籍ID
 * */
interface IBookGetReadProcessListener {

    fun onProgress(bid: String?, progress: Long?, status:Int?, dest: String?,count:Long?)

    fun onFail(msg:String?)
}
