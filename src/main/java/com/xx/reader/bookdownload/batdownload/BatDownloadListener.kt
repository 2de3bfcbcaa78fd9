/*
 * Reports a batch download's start, then its passed and failed chapter ids.
 */
package com.xx.reader.bookdownload.batdownload

interface BatDownloadListener {
    fun onDownloadStarted(chapterIds: List<Long>)
    //下载完成
    fun onDownloadFinished(downloadedIds: List<Long>, failedIds: List<Long>)
}
