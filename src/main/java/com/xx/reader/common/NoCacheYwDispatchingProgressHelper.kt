/*
 * Lazily creates one shared OkHttpClient whose network interceptor wraps each response body in
 * NoCacheOkHttpProgressResponseBody. Reads of any body fetched with it therefore report progress
 * to NoCacheDispatchingProgressHelper. The builder is passed through
 * NetOkHttpMonitor.inspectOkHttp before the client is cached.
 */
package com.xx.reader.common

import android.content.Context
import com.tencent.qmethod.pandoraex.monitor.NetOkHttpMonitor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

class NoCacheYwDispatchingProgressHelper {

    companion object {

        private var client: OkHttpClient? = null

        /**
         * 获取会上报读取进度的OkHttpClient，首次调用时创建
         */
        @JvmStatic
        fun getOkHttpClient(context: Context?) : OkHttpClient? {
            // Created on the first call and reused afterwards. The context parameter does not
            // affect the result.
            if (client == null) {
                val builder = OkHttpClient.Builder().apply {
                    addNetworkInterceptor {
                        return@addNetworkInterceptor intercept(it)
                    }
                }
                client = NetOkHttpMonitor.inspectOkHttp(builder)
            }
            return client
        }

        private fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val response = chain.proceed(request)
            // A new helper per response is enough, because registered listeners live in the
            // helper's companion maps.
            val helper = NoCacheDispatchingProgressHelper()
            // Progress is keyed by the request URL string, which must match the URL given to
            // registerListener.
            return response.newBuilder()
                .body(
                    NoCacheOkHttpProgressResponseBody(
                        request.url.toString(),
                        response.body!!, helper
                    )
                )
                .build()
        }
    }
}
