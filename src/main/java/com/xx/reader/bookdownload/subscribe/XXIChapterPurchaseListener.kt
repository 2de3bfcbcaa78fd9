package com.xx.reader.bookdownload.subscribe

/**
 * description ： 章节订阅回调
 */
interface XXIChapterPurchaseListener {
    /**
     * 订阅失败的返回
     */
    fun onResult(result: XXChapterPurchaseResult)

    /**
     * 订阅成功,返回订阅成功的章节
     */
    fun onSuccess(purchaseSuccessChapterList:List<Long>)
}
