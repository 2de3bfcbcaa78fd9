/*
 * Stores the last play state as an Int in the app-private preferences file "preferences". Reads
 * fall back to the caller's default when nothing has been stored yet.
 */
package com.ixlefen.ting.tts.repo

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.ixlefen.reader.framework.utils.log.Logger

class TTSPreferencesRepository(private val context: Context) {

    private object PreferencesKeys {
        const val PLAY_STATE = "play_state"
    }

    private val preferences: SharedPreferences =
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    fun getPlayState(defaultState: Int): Int {
        Logger.debug("TTSPreferencesRepo", "getPlayState defaultValue:$defaultState")
        // Returns defaultState only while the key is absent; once any state has been written, that
        // value wins.
        return preferences.getInt(PreferencesKeys.PLAY_STATE, defaultState)
    }

    /**
     * commit() writes synchronously and returns only after the write finishes, so a following
     * getPlayState sees the new value.
     */
    @SuppressLint("ApplySharedPref")
    fun setPlayState(playState: Int) {
        preferences.edit().putInt(PreferencesKeys.PLAY_STATE, playState).commit()
    }

    companion object
}
