/*
 * Downloads a URL into a file on an AsyncTask worker thread, streaming the HTTP body in 4096-byte
 * chunks. The worker publishes (total, current) pairs. onProgressUpdate then turns each pair into
 * onProgress or onComplete on the main thread. onPreExecute fires onStart, cancellation fires
 * onError(1), and an UnknownHostException fires onError(0) from the worker thread itself.
 */
package com.xx.reader.common

import android.os.AsyncTask
import com.qq.reader.component.logger.Logger
import com.ixlefen.baseutil.YWFileUtil
import com.ixlefen.networking.http.Http
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.UnknownHostException

class DownloadTask(
    private var url: String?,
    private var file: File?,
    private var listener: DownloadListener?
) :
    AsyncTask<Any?, Long, Any?>() {

    interface DownloadListener {

        /**
         * 0:连接错误
         * 1:取消下载
         */
        fun onError(code: Int)

        fun onComplete(file: File?)

        fun onStart()

        fun onProgress(total: Long, current: Long)

    }

    /**
     * Time of the last throttled progress publish. Starting at 0 makes the first chunk always
     * publish.
     */
    private var lastUpdateTime: Long = 0

    private val updateIntervalMs = 50

    override fun onProgressUpdate(vararg values: Long?) {
        super.onProgressUpdate(*values)
        if (values.size == 2) {
            val total = values[0] ?: 0L
            val current = values[1] ?: 0L
            Logger.i("DownloadTask", "onProgress.... $total  $current")
            // Completion means a non-negative total has been reached. For example, (1000, 400)
            // reports progress and (1000, 1000) completes. An unknown length of -1 always reports
            // progress, which is why doInBackground publishes (current, current) afterwards.
            if (total < 0 || current < total) {
                listener?.onProgress(total, current)
            } else {
                listener?.onComplete(file)
            }
        }
    }

    override fun doInBackground(vararg params: Any?): Any? {
        url?.let {
            file?.let { file ->
                if (!url.isNullOrEmpty()) {
                    var ins: InputStream? = null
                    var fio: FileOutputStream? = null
                    try {
                        val resp = Http.getResponse(it, "GET")
                        if (resp.isSuccessful) {
                            val body = resp.body
                            val total = body?.contentLength() ?: 0
                            ins = body?.byteStream()
                            if (ins != null) {
                                val buffer = ByteArray(4096)
                                var current: Long = 0
                                var length: Int = 0
                                // Deletes and recreates any existing file so the write starts from
                                // an empty file.
                                if (file.exists()) {
                                    file.delete()
                                }
                                file.createNewFile()
                                fio = FileOutputStream(file)
                                // Stops on end of stream or as soon as the task is cancelled,
                                // leaving a partial file in the cancelled case.
                                while (!isCancelled && ins.read(buffer).also { length = it } != -1) {
                                    fio.write(buffer, 0, length)
                                    current += length.toLong()
                                    // Publishes at most about once every 50 ms to limit
                                    // main-thread callbacks.
                                    if (System.currentTimeMillis() - lastUpdateTime > updateIntervalMs) {
                                        publishProgress(total, current)
                                        lastUpdateTime = System.currentTimeMillis()
                                    } else if (current == total) {
                                        publishProgress(total, current)
                                    }
                                }
                                if (total < 0) {
                                    // With an unknown length, publishing (current, current) after
                                    // the loop is the only way onComplete gets triggered.
                                    publishProgress(current, current)
                                }
                            } else {
                                // A successful response with no readable stream publishes (total,
                                // 0). With a missing body, total is 0, so this reports completion.
                                publishProgress(total, 0)
                            }
                        } else {
                            // A non-successful HTTP status only closes the response, and the
                            // listener gets no callback.
                            resp.close()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Only unknown-host failures reach the listener. Other exceptions are just
                        // printed.
                        if (e is UnknownHostException) {
                            listener?.onError(0)
                        }
                    } finally {
                        // Both streams are closed on every path, including failure and
                        // cancellation.
                        YWFileUtil.close(ins)
                        YWFileUtil.close(fio)
                    }
                }
            }
        }
        return null
    }

    override fun onCancelled(result: Any?) {
        super.onCancelled(result)
        // Code 1 marks cancellation, matching the listener's documented codes.
        listener?.onError(1)
    }

    override fun onPreExecute() {
        super.onPreExecute()
        listener?.onStart()
    }
}
