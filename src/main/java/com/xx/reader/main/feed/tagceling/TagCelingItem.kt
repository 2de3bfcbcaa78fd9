package com.xx.reader.main.feed.tagceling

/**
 * A click on one tag of the feed's tag list (the row in the list or its copy held at the top).
 */
interface TagCelingItem {
    fun onTagClick(position: Int, tagId: String)
}
