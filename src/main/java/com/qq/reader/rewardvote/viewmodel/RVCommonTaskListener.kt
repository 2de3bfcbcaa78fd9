/*
 * Turns the raw outcome of a JSON network task into one typed result: a connection error and
 * received data both end in a single call to callBack with an instance of T, whose isSuccess and
 * errorMsg tell the caller what happened. T needs a no-argument constructor, because both paths
 * create one by reflection.
 */
package com.qq.reader.rewardvote.viewmodel

import android.util.Log
import com.google.gson.Gson
import com.qq.reader.rewardvote.bean.BaseRootBean
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

/**
 * 全局统一的请求参数处理，解决统一的一些请求网络异常，解析异常等问题
 * @param <T> 需要解析对象的template类型，该template类型必须继承BaseRootBean
 */
class RVCommonTaskListener<T : BaseRootBean>(
    private val clazz: Class<T>,
    private val callBack: (T) -> Unit
) : ReaderJSONNetTaskListener {
    /**
     * 网络异常
     * @param readerTask 请求task
     * @param exp 具体异常对象
     */
    override fun onConnectionError(readerTask: ReaderProtocolTask?, exp: Exception?) {
        // A blank instance is built only to carry the failure flag and message, so callers read
        // errors from the same type they read data from.
        val bean = clazz.newInstance()
        bean.apply {
            this.isSuccess = false
            this.errorMsg = "Net Error | ${exp?.message}"
        }
        callBack(bean)
    }
    /**
     * 成功请求到返回结果，此时还未解析成具体对象
     * @param readerTask 请求task
     * @param result json数据
     */
    override fun onConnectionRecieveData(readerTask: ReaderProtocolTask?, result: String?, time: Long) = run {
        Log.d("RVCommonTaskListener", "result = $result")
        // If parsing throws, this blank instance, not a partial result, is what reaches callBack,
        // with isSuccess false.
        var bean = clazz.newInstance()
        try {
            // Gson 对空内容返回 null，按解析失败处理
            bean = Gson().fromJson(result, clazz) ?: throw IllegalStateException("result is empty")
            bean.originStr = result
            bean.isSuccess = true
        } catch (e: Exception) {
            e.printStackTrace()
            bean.isSuccess = false
            bean.errorMsg = "Gson 解析失败 | ${e.message}"
        }
        callBack(bean)
    }
}
