package com.xx.reader.virtualcharacter.ui.data

/**
 * Answer of the same-character room query: the rooms to load the memory into, or a qurl to open.
 */
data class LoadGroupMemoryResponse(
    val room: RoomInfo? = null,
    val qurl: String? = null
)
