package com.xx.reader.api.listener

/**
 * 章节购买结果监听
 */
interface IChapterPurchaseResult {
    /**
     * 成功
     */
    fun onSuccess()

    /**
     * 失败
     */
    fun onFail(errorCode: Int, message: String, extra: Int = -1)
}
