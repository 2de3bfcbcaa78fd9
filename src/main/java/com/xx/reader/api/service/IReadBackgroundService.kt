/*
 * Reader backgrounds are handled here: theme data is looked up by an Int theme and may be null,
 * and the background is set from an Int source.
 */
package com.xx.reader.api.service

import com.xx.reader.api.bean.ThemeSaveData

interface IReadBackgroundService {
    fun getThemeData(theme: Int):ThemeSaveData?
    fun setBackground(source: Int)
}
