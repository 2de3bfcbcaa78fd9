package com.xx.reader.bookdownload.batdownload

/**
 * Description: 记录下载进度信息
 */
data class XXChapterUpdateProcessInfo(
    var percent: Int = 0,               //下载进度0~100
    var downloadChapterNum: Int = 0 , //累积下载总章节 ，
    var isHasPay: Boolean = false,         //批量下载板块中，是否有购买,区分 下载成功 成功购买并下载  两种TOAST提示
)
