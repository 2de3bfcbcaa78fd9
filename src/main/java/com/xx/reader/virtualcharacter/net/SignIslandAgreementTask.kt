/*
 * Signs the island agreement of one version with a JSON POST to the URL set at construction; the
 * overrides below supply method, body and content type.
 */
package com.xx.reader.virtualcharacter.net

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import org.json.JSONObject

/**
 * Signs the island user agreement of the given version: POST {"lastVersion":n} to confirmAgreement.
 */
open class SignIslandAgreementTask(
    val lastVersion: Int,
    listener: ReaderJSONNetTaskListener?
) : ReaderProtocolJSONTask(listener) {

    init {
        this.mUrl = VCServerUrl.H5.confirmAgreementUrl
    }

    override fun getRequestMethod(): String {
        return "POST"
    }

    override fun getRequestContent(): String {
        // For lastVersion 3 the body is {"lastVersion":3}.
        return JSONObject().put("lastVersion", lastVersion).toString()
    }

    override fun getContentType(): String {
        return "application/json"
    }
}
