/*
 * Reads and removes per-book reading theme data held by ReadBackgroundThemeConfig, which stores
 * each theme as a JSON string keyed by book id.
 */
package com.xx.reader.main.usercenter.decorate.readbackground

import com.google.gson.Gson
import com.xx.reader.api.bean.ThemeSaveData
import com.xx.reader.api.service.IReadBackgroundService
import com.xx.reader.main.usercenter.decorate.readbackground.config.ReadBackgroundThemeConfig

object ReadBackgroundServiceImpl : IReadBackgroundService {
    override fun setBackground(bookId: Int) {
        // Removes the stored theme for the book, using the id as a string key.
        ReadBackgroundThemeConfig.removeTheme(bookId.toString())
    }

    override fun getThemeData(bookId: Int): ThemeSaveData? {
        val themeData = ReadBackgroundThemeConfig.getTheme(bookId)
        val gson = Gson()
        // A null or empty stored string returns null; otherwise Gson parses the JSON into
        // ThemeSaveData.
        if (themeData != null && themeData.isNotEmpty()) {
            return gson.fromJson(themeData, ThemeSaveData::class.java)
        }
        return null
    }
}
