/*
 * Builds one OkHttpClient on first use and caches it. Its network interceptor wraps every response
 * body in OkHttpProgressResponseBody, so downloads made through it report per-URL progress to
 * DispatchingProgressHelper. The client also carries the ServerSetting application interceptor and
 * goes through NetOkHttpMonitor.inspectOkHttp before being cached.
 */
package com.ixlefen.component.imageloader.dispatch

import com.ixlefen.networking.http.ServerSetting
import com.tencent.qmethod.pandoraex.monitor.NetOkHttpMonitor
import kotlin.jvm.JvmStatic
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class YWDispatchingProgressHelper {

    companion object {
        private var client: OkHttpClient? = null

        @JvmStatic
        fun getClient(): OkHttpClient? {
            // Initialized lazily; later calls return the same instance.
            if (client == null) {
                client = NetOkHttpMonitor.inspectOkHttp(
                    OkHttpClient.Builder()
                        .addInterceptor(ServerSetting.INTERCEPTOR)
                        .addNetworkInterceptor(Interceptor { chain ->
                            val originalRequest: Request = chain.request()
                            val originalResponse: Response = chain.proceed(originalRequest)
                            // A new helper for each response is enough, because listener state
                            // lives in that class's companion maps.
                            val helper = DispatchingProgressHelper()
                            // The request URL string becomes the progress key, so registered
                            // listeners must use that same string.
                            return@Interceptor originalResponse.newBuilder()
                                .body(
                                    OkHttpProgressResponseBody(
                                        originalRequest.url.toString(),
                                        originalResponse.body!!,
                                        helper
                                    )
                                )
                                .build()
                        })
                )
            }
            return client
        }
    }

}
