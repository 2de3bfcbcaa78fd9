/*
 * Forwards media-in-content events to YWLogReporter under the fixed category "MediaInContent" and
 * version "1.0", passing the image URL, load time, JSON extras, send-now flag and report rate
 * through unchanged.
 */
package com.xx.reader.read.media

import com.ixlefen.logreporter.YWLogReporter
import org.json.JSONObject

object MediaTextEventReporter {

    /**
     * 图文信评论相关打点
     *
     * @param eventName 事件名
     *
     * @param eventParams 扩展参数
     * @param isSendNow YWLogger 参数
     */
    fun reportEvent(
        eventName: String,
        imageUrl: String?,
        loadTime: Long,
        eventParams: JSONObject?,
        isSendNow: Boolean,
        reportRate: Int
    ) {
        YWLogReporter.report(
            "MediaInContent",
            "1.0",
            eventName,
            imageUrl,
            loadTime,
            eventParams,
            isSendNow,
            reportRate
        )
    }
}
