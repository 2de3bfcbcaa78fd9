/*
 * Callbacks a reading page implements to follow a batch chapter download from start, through
 * progress, to success or error.
 */
package com.xx.reader.bookdownload.batdownload

interface IReadPageBatDownLoadListener {
    /**
     * 开始下载
     */
    fun onStart()

    /**
     * 下载进度
     */
    fun onProgress(transCount:Int,totalCount: Int, showAnim: Boolean)
    fun onChaptersPurchased(chapters: ArrayList<Long>)

    /**
     * 下载成功
     */
    fun onSuccess()

    /**
     * 下载失败
     */
    fun onError()
}
