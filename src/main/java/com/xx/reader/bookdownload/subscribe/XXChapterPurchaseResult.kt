package com.xx.reader.bookdownload.subscribe

/**
 * 订阅请求结果
 * @param code 结果码
 * @param message 错误码信息
 * @param flag 订阅结果状态
 */
class XXChapterPurchaseResult(val code : Int, val message : String, val flag: Int){
}
