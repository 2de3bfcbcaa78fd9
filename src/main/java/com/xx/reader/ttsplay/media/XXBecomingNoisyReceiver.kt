/*
 * Pauses TTS playback when the system reports that audio is becoming noisy. The companion keeps at
 * most one registered receiver. register unregisters any previous receiver, stores the source type
 * and registers a fresh instance on the application context for ACTION_AUDIO_BECOMING_NOISY.
 * unregister removes that receiver and clears the reference.
 */
package com.xx.reader.ttsplay.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import com.qq.reader.component.logger.Logger
import com.xx.reader.ReaderApplication
import com.xx.reader.ttsplay.XxTtsPlayManager

class XXBecomingNoisyReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Read by onReceive: only 0 leads to a pause, and any other value makes broadcasts
         * ignored.
         */
        private var sourceType = 0
        private var registerFlag = 0
        private var receiver: XXBecomingNoisyReceiver? = null

        @JvmStatic
        fun register(sourceType: Int) {
            Logger.d("BecomingNoisyReceiver", "registerReceiver")
            // Unregistering first means a second register call does not leave an earlier receiver
            // registered.
            unregister()
            Companion.sourceType = sourceType
            registerFlag = 0
            val intentFilter = IntentFilter().apply {
                addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
            }
            receiver = XXBecomingNoisyReceiver()
            // A registration failure is only printed, but receiver still holds the new instance,
            // so a later unregister attempts removal and swallows that failure too.
            try {
                ReaderApplication.getApplicationImp().applicationContext.registerReceiver(
                    receiver,
                    intentFilter
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun unregister() {
            val currentReceiver = receiver
            if (currentReceiver != null) {
                try {
                    ReaderApplication.getApplicationImp().applicationContext.unregisterReceiver(
                        currentReceiver
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Clearing the reference makes repeated unregister calls do nothing.
                receiver = null
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        Logger.i("BecomingNoisyReceiver", "onReceiver - intent=$intent")
        if (sourceType == 0) {
            if (!XxTtsPlayManager.isTtsMode()) {
                Logger.w("BecomingNoisyReceiver", "onReceive - not in tts mode")
                return
            }
            // If playback is already paused or stopped, nothing happens. Nothing here resumes
            // playback later.
            if (XxTtsPlayManager.isPlaying()) {
                XxTtsPlayManager.pause()
            }
        }
    }
}
