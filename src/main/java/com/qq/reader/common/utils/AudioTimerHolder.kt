package com.qq.reader.common.utils

import com.qq.reader.view.AudioTimerDialog

/**
 * The audio player screen that shows the sleep timer: the timer outlives the screen that set it,
 * so its ticks go to the listener held here (the screen on show installs its own and clears it
 * when it goes).
 */
object AudioTimerHolder {
    @JvmStatic
    var timerListener: AudioTimerDialog.TimerListener? = null
}
