package com.xx.reader.virtualcharacter.ui.data

/**
 * Body of the group room create request. fromWhere 0 creates even when a room with the same
 * characters exists; otherwise the server answers with sameRoomInfo first.
 */
data class GroupCreateReq(
    val characterIds: List<String>?,
    val fromWhere: Int,
    val roomName: String?
)
