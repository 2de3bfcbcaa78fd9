/*
 * Relays a media-button broadcast as a new intent with action BROADCAST_TTS_MEDIA_BUTTON. It
 * copies the key event's action and key code when present, plus the incoming intent's action, as
 * primitive extras.
 */
package com.ixlefen.ting.tts.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.KeyEvent
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor
import com.ixlefen.reader.framework.utils.log.Logger

class MediaButtonReceiver : BroadcastReceiver() {
    companion object {
        const val BROADCAST_TTS_MEDIA_BUTTON = "com.ixlefen.ting.tts.MediaButton"
        private const val TAG = "MediaButtonReceiver"
        private const val KEY_EVENT = "android.intent.extra.KEY_EVENT"
    }

    override fun onReceive(context: Context, intent: Intent) {
        Logger.debug(TAG, "onReceiver - intent=$intent")
        val broadcastIntent = Intent(BROADCAST_TTS_MEDIA_BUTTON)
        // The extra is read as Parcelable and then type-checked, so a missing or non-KeyEvent
        // value just leaves hasKeyEvent unset.
        val keyEvent = intent.getParcelableExtra<Parcelable>(KEY_EVENT)
        if (keyEvent is KeyEvent) {
            broadcastIntent.putExtra("hasKeyEvent", true)
            broadcastIntent.putExtra("keyEventAction", keyEvent.action)
            broadcastIntent.putExtra("keycode", keyEvent.keyCode)
        }
        // Always copied, because the receiving side checks this value when no key event came
        // along.
        broadcastIntent.putExtra("intentAction", intent.action)
        RelationBootMonitor.sendBroadcast(context, broadcastIntent)
    }
}
