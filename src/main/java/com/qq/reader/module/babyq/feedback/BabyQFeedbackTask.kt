/*
 * Network task whose URL is the feedback server base URL, then a fixed path segment, then the
 * caller's params string appended as-is.
 */
package com.qq.reader.module.babyq.feedback

import com.qq.reader.appconfig.AppUrlConfig
import com.ixlefen.component.businesstask.ordinal.NetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class BabyQFeedbackTask(params: String, listener: NetTaskListener) :
    ReaderProtocolJSONTask(listener) {

    init {
        mUrl = "${AppUrlConfig.FEEDBACK_SERVER_URL}7_6_6/${params}"
    }
}
