package com.xx.reader.api.listener

/**
 * 段评概要信息的请求数据回调接口
 */
interface ParaCommentSummaryListener {

}
