/*
 * Serializable local file paths for a theme's day and dark reader and tool images, set by
 * ThemeManager.downloadRes.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.theme

import java.io.Serializable

class ViewBackgroundImagePath : Serializable {
    var dayReaderPath: String? = ""
    var darkReaderPath: String? = ""
    var dayReaderToolPath: String? = ""
    var darkReaderToolPath: String? = ""

}
