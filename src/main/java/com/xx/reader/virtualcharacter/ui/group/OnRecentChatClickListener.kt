/*
 * Callback fired when the recent-chat selection moves, with the previous and new items.
 */
package com.xx.reader.virtualcharacter.ui.group

import com.xx.reader.virtualcharacter.ui.data.ChatItem

fun interface OnRecentChatClickListener {
    fun onSelectionChanged(previousItem: ChatItem?, currentItem: ChatItem?)

}
