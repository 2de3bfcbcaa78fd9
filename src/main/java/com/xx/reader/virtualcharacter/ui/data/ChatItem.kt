/*
 * Describes one chat entry as an immutable value; every field defaults to null, which also gives
 * it a no-argument constructor.
 */
package com.xx.reader.virtualcharacter.ui.data

import com.xx.reader.common.IgnoreProguard

data class ChatItem(
    val avatar: String? = null,
    val characterId: String? = null,
    val chatType: Int? = null,
    val gender: Int? = null,
    val name: String? = null,
    val qurl: String? = null,
    val roomName: String? = null
): IgnoreProguard()
