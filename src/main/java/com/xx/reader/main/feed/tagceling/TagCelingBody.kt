package com.xx.reader.main.feed.tagceling

import com.xx.reader.main.bookstore.bean.Tag

/**
 * The feed's tag list as the row above the info stream shows it: the tags of the stream's answer
 * and the one the user picked (-1 for none).
 */
class TagCelingBody(val tags: List<Tag>) {
    var selectedPosition = -1
}
