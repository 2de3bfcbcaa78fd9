package com.qq.reader.view

import android.app.Activity

/**
 * The audio player's sleep timer choice: stop after 15, 30, 60 or 90 minutes, or (while a timer
 * runs) cancel it; [onPick] gets the minutes, 0 for cancel.
 */
class AudioTimerDialog(private val activity: Activity, private val running: Boolean, private val onPick: (Int) -> Unit) {

    /**
     * What the timer tells the screen; audioType is 1 for a recording, 2 for reading aloud, so a
     * screen can leave the other kind's timer alone.
     */
    abstract class TimerListener {
        abstract fun onTimerFinish(audioType: Int)

        abstract fun onTimerCancel(audioType: Int)

        abstract fun onTimerStart(audioType: Int)

        abstract fun onTimerTick(audioType: Int, remainTime: Long)
    }

    fun show() {
        val minutes = if (running) intArrayOf(0, 15, 30, 60, 90) else intArrayOf(15, 30, 60, 90)
        val names = minutes.map { if (it == 0) "取消定时" else "${it}分钟后" }.toTypedArray()
        android.app.AlertDialog.Builder(activity)
                .setTitle("定时关闭")
                .setItems(names) { dialog, which ->
                    onPick(minutes[which])
                    dialog.dismiss()
                }
                .show()
    }
}
