/*
 * Merges several download tasks into one callback stream. Each task gets its own listener holding
 * an index into progress and status arrays that all the listeners share. The delegate receives the
 * averaged progress and one final result.
 */
package com.xx.reader.bookdownload.batdownload

import com.qq.reader.common.conn.http.intercept.ProgressResponseBody

/**
 * 该类将n个download任务做了聚合
 * delegate:转入的downloadListener，该类用于统一对外的回调
 *0:下载中
 *1:下载结束
 *2:下载失败
 */
class OnDownloadListener(private val index:Int,private val progressArray:FloatArray, private val statusArray:IntArray, private val delegate: ProgressResponseBody.OnDownloadListener?) : ProgressResponseBody.OnDownloadListener{
    override fun onProgress(progress: Float) {
        progressArray[index] = progress
        var totalProgress = 0f
        progressArray.forEach {
            totalProgress += it
        }
        // Averages over every slot, including tasks that have not reported yet, so two tasks at
        // 1.0 and 0.5 report 0.75.
        delegate?.onProgress(totalProgress/progressArray.size)
    }

    override fun onSuccess() {
        statusArray[index] = 1
        checkFinish()
    }

    override fun onFailure(errMsg: String) {
        statusArray[index] = 2
        checkFinish()
    }

    private fun checkFinish() {
        var finish = true
        var success = true
        // Any slot still at 0 means a task is running, so nothing is reported yet. Once none are
        // at 0, a single 2 turns the combined result into a failure.
        statusArray.forEach {
            if(it == 0){
                finish = false
                return@forEach
            }else if(it == 2){
                success = false
            }
        }
        if(finish){
            if(success){
                delegate?.onSuccess()
            }else{
                delegate?.onFailure("章节下载失败")
            }
        }
    }
}
