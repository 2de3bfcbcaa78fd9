package com.xx.reader.virtualcharacter.ui.create.model

import com.google.gson.Gson
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.xx.reader.virtualcharacter.net.VCServerUrl

/**
 * Asks the server to generate a text of the given TextType value for the character form; sex and
 * extId (for example the chosen identity or style) steer it when given.
 */
open class CharacterGenerationTextTask(
    val type: Int,
    val sex: Int? = null,
    val extId: String? = null,
    listener: ReaderJSONNetTaskListener?
) : ReaderProtocolJSONTask(listener) {

    init {
        mUrl = VCServerUrl.CharacterHome.autoGenerationUrl
    }

    override fun getRequestMethod(): String = "POST"

    override fun getRequestContent(): String {
        val body = HashMap<String, Any>()
        body["type"] = type
        sex?.let { body["sex"] = it }
        extId?.let { body["extId"] = it }
        return Gson().toJson(body)
    }

    override fun getContentType(): String = "application/json"
}
