/*
 * Creates a group room: the request object is serialized to JSON and sent by POST to the discovery
 * group-creation endpoint set in the constructor.
 */
package com.xx.reader.virtualcharacter.net

import com.xx.reader.virtualcharacter.ui.data.GroupCreateReq
import com.ixlefen.baseutil.ext.toJson
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 *功能：创建群组
 */
class GroupCreateTask (
    private val groupCreateReq: GroupCreateReq,
    listener: ReaderJSONNetTaskListener?
) : ReaderProtocolJSONTask(listener) {

    init {
        this.mUrl = VCServerUrl.Discovery.groupRoomCreateUrl
    }

    /**
     * The request object is serialized only when the base task asks for the body.
     */
    override fun getRequestContent(): String {
        return groupCreateReq.toJson()
    }

    override fun getContentType(): String {
        return "application/json"
    }

    override fun getRequestMethod(): String {
        return "POST"
    }
}
