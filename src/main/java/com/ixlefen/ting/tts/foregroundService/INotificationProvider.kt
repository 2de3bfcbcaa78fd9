package com.ixlefen.ting.tts.foregroundService

import android.app.Activity

/**
 * getViewIds keys must match exactly, including the spelling next_chpater. A missing key leaves
 * that view without a click handler.
 */
interface INotificationProvider {
    fun getLayoutId(): Int
    fun getActivityClass(): Class<Activity>

    // keys: pre_15_second, last_chapter, play_chapter, next_chpater, next_15_second, close_tts
    fun getViewIds(): MutableMap<String, Int>
    fun getSmallIconRes(): Int
}
