package com.qq.reader.view

import android.app.Activity

/** The audio player's play speed choice among [names] (the current one checked). */
class SpeedSettingDialog(private val activity: Activity, private val names: List<String>, private val current: String?,
                         private val onPick: (String) -> Unit) {

    interface OnSpeedChangeListener {
        fun onSpeedChange(speed: String?)
    }

    fun show() {
        android.app.AlertDialog.Builder(activity)
                .setTitle("倍速播放")
                .setSingleChoiceItems(names.toTypedArray(), names.indexOf(current)) { dialog, which ->
                    onPick(names[which])
                    dialog.dismiss()
                }
                .show()
    }
}
