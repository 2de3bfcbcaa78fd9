/*
 * Builds the report sent after the zip is uploaded: a JSON POST to
 * VCServerUrl.transferChatRecordUrl carrying the file name, MD5 and size, created by
 * TransferUtil.reportToServer, which then reads the reply code.
 */
package com.xx.reader.virtualcharacter.ui.transfer

import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import org.json.JSONObject

class UploadCosUrlToServerTask(
    val fileName : String,
    val md5 : String,
    val fileSize : Long,
    listener: ReaderJSONNetTaskListener?
) :
    ReaderProtocolJSONTask(listener) {
    init {
        mUrl = VCServerUrl.transferChatRecordUrl
    }

    override fun getRequestContent(): String {
        val jsonObject = JSONObject()
        jsonObject.put("fileName", fileName)
        jsonObject.put("md5", md5)
        // The size is sent as a decimal string, not a JSON number.
        jsonObject.put("fileSize", fileSize.toString())
        return jsonObject.toString()
    }

    override fun getContentType(): String {
        return "application/json"
    }

    override fun getRequestMethod(): String {
        return "POST"
    }
}
