/*
 * Requests one page of generated character images with a JSON POST to the generate-image URL set
 * at construction.
 */
package com.xx.reader.virtualcharacter.ui.create.model

import com.google.gson.Gson
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.create.model.bean.ImageGenerateReq

/**
 * Asks the server to generate one page of character images for the request (sent as JSON).
 */
open class GenerateImageTask(
    val req: ImageGenerateReq?,
    listener: ReaderJSONNetTaskListener?
) : ReaderProtocolJSONTask(listener) {

    init {
        mUrl = VCServerUrl.CharacterHome.generateImageUrl
    }

    override fun getRequestMethod(): String = "POST"

    /**
     * A null req sends a default ImageGenerateReq (gender -1, common picSpec). Gson leaves out
     * null fields such as desc by default.
     */
    override fun getRequestContent(): String = Gson().toJson(req ?: ImageGenerateReq())

    override fun getContentType(): String = "application/json"
}
