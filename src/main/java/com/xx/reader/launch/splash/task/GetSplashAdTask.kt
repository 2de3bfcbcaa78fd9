/*
 * Builds an ad request for one position: the URL is the bookstore ad URL with the given pid as the
 * "pids" query parameter, and the listener is passed to the base task.
 */
package com.xx.reader.launch.splash.task

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 启动屏广告请求
 */
class GetSplashAdTask(
    listener: ReaderJSONNetTaskListener?,
    pid: Int
) : ReaderProtocolJSONTask(listener) {

    init {
        mUrl = ServerUrl.bookstoreAdUrl + "?pids=$pid"
    }

}
