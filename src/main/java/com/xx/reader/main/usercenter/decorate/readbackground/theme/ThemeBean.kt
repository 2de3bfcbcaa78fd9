/*
 * Serializable wrapper around a mutable list of integer values.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.theme

import java.io.Serializable

class ThemeBean: Serializable {
    var themeSaveDataList = ArrayList<Int>()
}
