/*
 * Opens and configures POST connections for uploading to a given URL, with a shared timeout,
 * chunked streaming and caller-supplied headers. Subclasses call connectionBuilder, which opens
 * the connection through NetHttpMonitor and sets it up. When protocol is 1 and the connection is
 * an HttpsURLConnection, it also installs the verifier from NameVerifierFactory and connects. Any
 * throwable is logged and yields null.
 */
package com.tencent.qmethod.monitor.network

import com.tencent.qmethod.monitor.network.ssl.NameVerifierFactory
import com.tencent.qmethod.pandoraex.core.PLog
import com.tencent.qmethod.pandoraex.monitor.NetHttpMonitor
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap
import javax.net.ssl.HttpsURLConnection

abstract class QAPMUpload(
    var url: URL,
    private val timeoutTime: Int = SOCKET_TIMEOUT_MILLI
) :
    BaseUpload() {

    companion object {
        private const val TAG = "QAPMUpload"
        /**
         * One mebibyte (1024 * 1024 = 1,048,576 bytes) per chunk, passed to
         * setChunkedStreamingMode, so the body is streamed without a fixed Content-Length.
         */
        const val CHUNK_SIZE = 1024 * 1024
        const val SOCKET_TIMEOUT_MILLI = 30 * 1000
        const val ERROR_CONN = 700
        const val ERROR_OOM = 600
        const val HTTP_OK = 200
    }

    /**
     * 1-https
     */
    var protocol: Int = getProtocol(url)

    /**
     * 建立连接，失败时返回 null
     */
    fun connectionBuilder(headers: HashMap<String, String>): HttpURLConnection? {
        var connection: HttpURLConnection? = null
        try {
            // A connection that is not an HttpURLConnection fails the safe cast, so apply is
            // skipped and null is returned without an exception.
            val urlConnection = NetHttpMonitor.openConnection(url) as? HttpURLConnection
            urlConnection?.apply {
                connectTimeout = timeoutTime
                readTimeout = timeoutTime
                // 允许输出
                doOutput = true
                // 允许输入
                doInput = true
                // 不使用缓存
                useCaches = false
                // 请求方法
                requestMethod = "POST"
                setChunkedStreamingMode(CHUNK_SIZE)
                // 不使用keep-alive
                setRequestProperty("Connection", "close")
                // Applied after "Connection: close", so a caller header with the same key replaces
                // that value.
                for (mutableEntry in headers) {
                    setRequestProperty(mutableEntry.key, mutableEntry.value)
                }
                // 配置名字校验器（只支持https）
                if (protocol == 1) {
                    (this as? HttpsURLConnection)?.apply {
                        hostnameVerifier = NameVerifierFactory.getNameVerifier()
                        connect()
                    }
                }
            }
            connection = urlConnection
        } catch (e: Throwable) {
            PLog.e(TAG, "connectionBuilder", e)
        }
        return connection
    }
}
