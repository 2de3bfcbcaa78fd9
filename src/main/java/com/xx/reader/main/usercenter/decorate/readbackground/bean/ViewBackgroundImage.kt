/*
 * Serializable image URLs with day and dark variants for the reader, reader tool, card and view
 * surfaces, all defaulting to empty.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.bean

import java.io.Serializable

class ViewBackgroundImage : Serializable {
    var dayReaderUrl: String? = ""
    var darkReaderUrl: String? = ""
    var dayReaderToolUrl: String? = ""
    var darkReaderToolUrl: String? = ""
    var dayCardUrl: String? = ""
    var darkCardUrl: String? = ""
    var dayViewUrl: String? = ""
    var darkViewUrl: String? = ""
}
