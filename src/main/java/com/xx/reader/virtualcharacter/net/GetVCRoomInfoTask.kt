/*
 * Builds the room-info request URL by choosing one identifying parameter and then adding optional
 * filters. roomId wins over characterIds when both are non-empty, and with neither the bare init
 * URL is used.
 */
package com.xx.reader.virtualcharacter.net

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 群聊房间信息
 */
class GetVCRoomInfoTask @JvmOverloads constructor(
    characterIds: String? = null,
    roomId: String? = null,
    memoryBookId: String? = null,
    listener: ReaderJSONNetTaskListener?,
    storyId: String? = null
) : ReaderProtocolJSONTask(listener) {

    /**
     * orEmpty treats null and "" alike, so a null or empty roomId falls through to the
     * characterIds check, and an empty filter is left out of the URL.
     */
    init {
        if (roomId.orEmpty().isNotEmpty()) {
            mUrl = VCServerUrl.roomInitUrl + "?roomId=$roomId"
        } else if (characterIds.orEmpty().isNotEmpty()) {
            mUrl = VCServerUrl.roomInitUrl + "?characterIds=$characterIds"
        } else {
            mUrl = VCServerUrl.roomInitUrl
        }

        // Extra filters are joined with "&" after the query started above (or start it with "?"), e.g.
        // ?roomId=r1&memoryBookId=m2&storyId=s3.
        if (memoryBookId.orEmpty().isNotEmpty()) {
            mUrl += (if (mUrl.contains("?")) "&" else "?") + "memoryBookId=$memoryBookId"
        }
        if (storyId.orEmpty().isNotEmpty()) {
            mUrl += (if (mUrl.contains("?")) "&" else "?") + "storyId=$storyId"
        }
    }
}
