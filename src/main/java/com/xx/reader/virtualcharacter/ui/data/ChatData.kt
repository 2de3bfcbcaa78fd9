/*
 * Groups a chat count with its chat items; either may be null.
 */
package com.xx.reader.virtualcharacter.ui.data

import com.xx.reader.common.IgnoreProguard

data class ChatData(val count: Int? = null, val list: List<ChatItem>? = null): IgnoreProguard()
