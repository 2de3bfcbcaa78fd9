/*
 * Sends feedback on a message: the constructor points the task at the vote endpoint, and the
 * overridden hooks make the base task POST the request object serialized as a JSON body.
 */
package com.xx.reader.virtualcharacter.net

import com.xx.reader.virtualcharacter.ui.data.MsgFeedbackReq
import com.ixlefen.baseutil.ext.toJson
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

open class AIMsgFeedbackTask(private val req: MsgFeedbackReq, listener: ReaderJSONNetTaskListener?) : ReaderProtocolJSONTask(listener) {

    init {
        this.mUrl = VCServerUrl.voteUrl
    }

    override fun getRequestContent(): String {
        return req.toJson()
    }

    override fun getContentType(): String {
        return "application/json"
    }

    override fun getRequestMethod(): String? {
        return "POST"
    }
}
