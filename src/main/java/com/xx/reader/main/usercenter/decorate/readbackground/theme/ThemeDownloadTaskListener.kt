/*
 * Callbacks for a theme download: onStart first, then onResult with the outcome.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.theme

interface ThemeDownloadTaskListener {
    fun onStart()
    fun onResult(isSuccessed:Boolean,themeSaveData:ThemeSaveData)
}
