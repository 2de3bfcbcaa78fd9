/*
 * Saves a memory book: the upload bean is serialized with Gson and POSTed as JSON to the create
 * endpoint, and the body is logged each time it is built.
 */
package com.xx.reader.virtualcharacter.net

import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.xx.reader.virtualcharacter.bean.UploadMemoryBean
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 保存存档
 */
open class SaveMemoryTask(val uploadMemoryBean: UploadMemoryBean, listener: ReaderJSONNetTaskListener?) :
    ReaderProtocolJSONTask(listener) {

    private val TAG = "XxSaveMemoryTask"

    init {
        this.mUrl = VCServerUrl.createMemoryBookUrl
    }

    /**
     * A new Gson instance is created on each call, so the JSON reflects the bean's field values at
     * the moment the body is requested, not at construction.
     */
    override fun getRequestContent(): String {
        val json = Gson()
        val jsonStr = json.toJson(uploadMemoryBean)
        Logger.i(TAG, "requestContent = $jsonStr")
        return jsonStr
    }

    override fun getContentType(): String {
        return "application/json"
    }

    override fun getRequestMethod(): String {
        return "POST"
    }
}
