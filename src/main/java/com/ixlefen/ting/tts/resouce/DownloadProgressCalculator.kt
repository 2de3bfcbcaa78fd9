/*
 * Tracks a download's progress against a fixed total and keeps the downloaded count inside
 * 0..total.
 */
package com.ixlefen.ting.tts.resouce

/**
 * 下载进度计算器
 */

class DownloadProgressCalculator(val total: Long) {

    private var downloaded: Long = 0

    fun getDownloaded(): Long {
        return downloaded
    }

    /**
     * 设置已经下载的大小，并对其做边界处理
     */
    fun setDownloaded(downloaded: Long) {
        this.downloaded = downloaded
        // Example with total 100: setting 150 stores 100, and setting -5 stores 0.
        clamp()
    }

    /**
     * 进行边界处理
     */
    private fun clamp() {
        downloaded = if (downloaded > total) total else downloaded
        downloaded = if (downloaded < 0) 0 else downloaded
    }
}
