/*
 * Passes one download's progress, success and failure on to whatever page listener the controller
 * holds at the moment of each call.
 */
package com.xx.reader.bookdownload.batdownload

import com.qq.reader.common.conn.http.intercept.ProgressResponseBody

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 通知进度时使用
 */
class DoBuyDownloadListener(private val controller: XXBatDownloadController,private val allChapters: CopyOnWriteArrayList<*>
                            ,private val paidCount: Int) : ProgressResponseBody.OnDownloadListener {

    override fun onProgress(progress: Float) {
        // Scales the fraction by 100 and truncates, so 0.456 gives 45. The third argument is true
        // only when paidCount is above zero.
        val transCount = (progress*100).toInt()
        controller.listener?.onProgress(transCount, allChapters.size,paidCount>0)
    }

    override fun onSuccess() {
        controller.listener?.onSuccess()
    }

    override fun onFailure(errMsg: String?) {
        controller.listener?.onError()
    }

}
