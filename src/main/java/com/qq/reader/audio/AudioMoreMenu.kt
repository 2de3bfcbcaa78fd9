package com.qq.reader.audio

import android.app.Activity
import com.qq.reader.common.utils.AudioTimerHolder

/**
 * The audio player's "more" menu for the id played: the sleep timer (its events go to the screen's
 * listener in [AudioTimerHolder]) and, for a recording (type 1; 2 is reading aloud), downloading
 * the episode that plays.
 */
class AudioMoreMenu(private val activity: Activity, private val audioManager: AudioManager) {

    fun show(id: String, type: Int) {
        val items = if (type == 1) arrayOf("定时关闭", "下载本集") else arrayOf("定时关闭")
        android.app.AlertDialog.Builder(activity)
                .setItems(items) { dialog, which ->
                    dialog.dismiss()
                    when (which) {
                        0 -> AudioTimerHolder.timerListener?.let { audioManager.showTimerDialog(it) }
                        1 -> audioManager.showDownloadDialog()
                    }
                }
                .show()
    }
}
