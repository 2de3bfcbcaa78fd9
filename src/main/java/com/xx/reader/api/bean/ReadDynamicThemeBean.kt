/*
 * Serializable holder for a list of ThemeSaveData entries that starts out empty.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class ReadDynamicThemeBean : Serializable{
    var themeSaveDataList: ArrayList<ThemeSaveData> = arrayListOf()
}
