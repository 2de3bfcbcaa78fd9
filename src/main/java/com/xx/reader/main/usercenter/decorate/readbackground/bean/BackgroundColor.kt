/*
 * Serializable day and dark background colour strings, both defaulting to empty.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.bean

import java.io.Serializable

class BackgroundColor : Serializable {
    var dayColorValue: String? = ""
    var darkColorValue: String? = ""
}
