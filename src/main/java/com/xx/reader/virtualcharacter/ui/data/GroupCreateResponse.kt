package com.xx.reader.virtualcharacter.ui.data

/**
 * Answer of the group room create request: the room's qurl, or sameRoomInfo when a room with the
 * same characters already exists.
 */
data class GroupCreateResponse(
    val qurl: String? = null,
    val sameRoomInfo: SameRoomInfo? = null
)
