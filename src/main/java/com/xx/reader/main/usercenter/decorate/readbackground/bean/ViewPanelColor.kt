/*
 * Serializable day and dark panel colour strings, both defaulting to empty.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.bean

import java.io.Serializable

class ViewPanelColor : Serializable {
    var dayColorValue: String? = ""
    var darkColorValue: String? = ""
}
