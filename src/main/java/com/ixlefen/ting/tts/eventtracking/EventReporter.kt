/*
 * A singleton that sends analytics events through one YWLogReporter, which is built once when the
 * object initializes, and logs each event it sends. reportEvent passes only the name.
 * reportEventWithParams passes all six arguments through unchanged and in the same order, then
 * logs them joined by '|'.
 */
package com.ixlefen.ting.tts.eventtracking

import com.ixlefen.logreporter.YWLogReporter
import com.ixlefen.reader.framework.utils.log.Logger
import org.json.JSONObject

object EventReporter {

    private const val PROJECT_VERSION = "1.10.0-xx-12"

    private val REPORTER_TAG = EventReporter::class.java.simpleName

    private val reporter: YWLogReporter

    init {
        reporter = YWLogReporter("readertts_android","$PROJECT_VERSION")
        Logger.info(REPORTER_TAG,"PROJECT_VERSION $PROJECT_VERSION ")
    }

    fun reportEvent(eventName: String) {
        reporter.report(eventName)
        Logger.info(REPORTER_TAG,"eventName:$eventName")
    }

    fun reportEventWithParams(
        eventName: String,
        customContent: String,
        reportTime: Long,
        params: JSONObject,
        immediate: Boolean,
        priority: Int
    ) {
        reporter.report(eventName, customContent, reportTime, params, immediate, priority)
        Logger.info(REPORTER_TAG,"${eventName}|$customContent|$reportTime|${params}|${immediate}|$priority")
    }
}
