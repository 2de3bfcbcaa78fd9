/*
 * Asks for upload URLs: on construction the task's URL is set to the upload-list endpoint, with
 * the file name and business type as query parameters.
 */
package com.xx.reader.virtualcharacter.ui.transfer

import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

open class GetUploadUrlTask(
    val fileName: String,
    businessType: Int,
    callback: ReaderJSONNetTaskListener?,
) : ReaderProtocolJSONTask(callback) {

    init {
        mUrl = VCServerUrl.uploadUrlListUrl + "?fileName=$fileName&businessType=$businessType"
    }
}
