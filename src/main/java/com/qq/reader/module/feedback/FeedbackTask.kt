/*
 * Network task that posts the caller's body as JSON to the feedback URL, passing the listener on
 * to the base protocol task.
 */
package com.qq.reader.module.feedback

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 客户端向服务端发送填写内容
 */
class FeedbackTask(listener: ReaderJSONNetTaskListener, val requestBody: String) :
    ReaderProtocolJSONTask(listener) {

    init {
        // The endpoint is set once in the constructor, so every instance posts to it.
        mUrl = ServerUrl.Feedback.feedbackUrl
    }

    override fun getRequestContent() = requestBody

    override fun getContentType() = "application/json"

    override fun getRequestMethod() = "POST"
}
