package com.qq.reader.module.booksquare

/**
 * 互动广场常量
 */
object BookSquareConstants {

    /**
     * 页面地址
     */
    object PagePath

    /**
     * 消息
     */
    object MsgWhat

    /**
     * 请求code
     */
    object RequestCode

    /**
     * 返回code
     */
    object ResultCode
}
