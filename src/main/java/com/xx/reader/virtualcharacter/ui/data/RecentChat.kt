/*
 * Recent-chat entry wrapping one optional ChatData and extending IgnoreProguard.
 */
package com.xx.reader.virtualcharacter.ui.data

import com.xx.reader.common.IgnoreProguard

data class RecentChat(
    val chat: ChatData? = null
) : IgnoreProguard()
