/*
 * Turns media-button broadcasts into playback commands on XxTtsPlayManager. onReceive accepts only
 * media-button intents that carry a key-down event. It drops presses that come within one second
 * of the last accepted one, and ignores presses while the player is uninitialized. The one-second
 * window is kept in a field shared by all instances.
 */
package com.xx.reader.ttsplay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.KeyEvent
import com.qq.reader.component.logger.Logger

class TTSMediaButtonReceiver : BroadcastReceiver() {

    private val logTag = "TTSMediaButtonReceiver"

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || Intent.ACTION_MEDIA_BUTTON != intent.action || !intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
            Logger.e(logTag, "Ignore unsupported intent: $intent", true)
            return
        }
        val keyEvent =
            intent.getParcelableExtra<Parcelable?>(Intent.EXTRA_KEY_EVENT) as? KeyEvent
        if (keyEvent == null || keyEvent.action != KeyEvent.ACTION_DOWN) {
            Logger.e(logTag, "Ignore unsupported keyEvent: $keyEvent", true)
            return
        }
        val keyCode = keyEvent.keyCode
        Logger.i(logTag, "[keyCode] = $keyCode lastOperateTime=$lastOperateTime", true)
        val now = System.currentTimeMillis()
        // Example: a press at 5000 ms after one accepted at 4300 ms is 700 ms apart, so it is
        // dropped and the stamp stays 4300.
        if (now - lastOperateTime < 1000) {
            Logger.e(logTag, "Ignore too frequent operate", true)
            return
        }
        // The stamp is set before the initialization check, so a press ignored for that reason
        // still starts a new one-second window.
        lastOperateTime = now
        if (!XxTtsPlayManager.isInitialized()) {
            Logger.e(logTag, "Ignore operate when tts is not initialized", true)
            return
        }
        // Any other key code, such as play/pause toggle, does nothing.
        when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_NEXT -> XxTtsPlayManager.skipNext()
            KeyEvent.KEYCODE_MEDIA_PLAY -> XxTtsPlayManager.resumePlayback()
            KeyEvent.KEYCODE_MEDIA_PAUSE -> XxTtsPlayManager.pause()
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> XxTtsPlayManager.skipPrevious()
        }
    }

    companion object {
        /**
         * Kept in the companion so the throttle spans every receiver instance.
         */
        private var lastOperateTime: Long = 0
    }
}
