package com.xx.reader.main.feed

/**
 * What the feed tab's content asks of the page around it: the colour to put behind the page's
 * top.
 */
interface FeedTabSource {
    fun onBackgroundColor(color: Int)
}
