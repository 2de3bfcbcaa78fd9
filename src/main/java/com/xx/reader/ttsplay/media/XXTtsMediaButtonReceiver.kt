/*
 * Maps media-button broadcasts onto TTS pause and resume, and ignores them outside TTS mode. When
 * a KeyEvent extra is present, only key-up events act. The headset hook toggles playback, the
 * pause key pauses only while playing, and the play key resumes only while paused. Broadcasts with
 * no key event but with action ACTION_MEDIA_BUTTON go through handleMediaFlag. It counts them in
 * the shared mediaFlag and acts only on every second one.
 */
package com.xx.reader.ttsplay.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.KeyEvent
import com.qq.reader.component.logger.Logger
import com.xx.reader.ttsplay.XxTtsPlayManager

class XXTtsMediaButtonReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Kept in the companion so the count survives across broadcasts, even if each broadcast
         * reaches a new receiver instance.
         */
        private var mediaFlag = 0
    }

    override fun onReceive(context: Context, intent: Intent) {
        Logger.i("TtsMediaButtonReceiver", "onReceiver - intent=$intent")
        if (!XxTtsPlayManager.isTtsMode()) {
            Logger.w("TtsMediaButtonReceiver", "onReceive - not in tts mode")
            return
        }
        // as? gives null both when the extra is missing and when it is another Parcelable type,
        // and both cases go to the else branch.
        val keyEvent = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_KEY_EVENT) as? KeyEvent
        if (keyEvent != null) {
            Logger.d("TtsMediaButtonReceiver", "onReceiver - keyEvent=$keyEvent")
            // Only ACTION_UP is handled, so a press that sends down and then up toggles once, not
            // twice.
            if (keyEvent.action != KeyEvent.ACTION_UP) {
                Logger.d("TtsMediaButtonReceiver", "onReceive - action is not up")
                return
            }
            when (keyEvent.keyCode) {
                // When not playing, resume is called whatever the other state is, not only when
                // paused.
                KeyEvent.KEYCODE_HEADSETHOOK -> {
                    if (XxTtsPlayManager.isPlaying()) {
                        XxTtsPlayManager.pause()
                    } else {
                        XxTtsPlayManager.resume()
                    }
                }
                KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    if (XxTtsPlayManager.isPlaying()) {
                        XxTtsPlayManager.pause()
                    }
                }
                KeyEvent.KEYCODE_MEDIA_PLAY -> {
                    if (XxTtsPlayManager.isPaused()) {
                        XxTtsPlayManager.resume()
                    }
                }
                else -> {
                    Logger.w(
                        "TtsMediaButtonReceiver",
                        "onReceive - unknown keycode:" + keyEvent.keyCode
                    )
                }
            }
        } else {
            Logger.i("TtsMediaButtonReceiver", "onReceive - key event is null")
            if (intent.action != Intent.ACTION_MEDIA_BUTTON) {
                Logger.w(
                    "TtsMediaButtonReceiver",
                    "onReceive - intent.action error. " + intent.action
                )
                return
            }
            handleMediaFlag()
        }
    }

    // Media button broadcasts without a key event arrive in pairs; only every second one is handled
    private fun handleMediaFlag() {
        mediaFlag++
        Logger.d("TtsMediaButtonReceiver", "handle12AndAbove - mediaFlag=$mediaFlag")
        // Example: the first keyless broadcast makes mediaFlag 1, which is odd, so it returns. The
        // second makes it 2, so the flag resets to 0 and playback toggles.
        if (mediaFlag % 2 == 1) {
            return
        }
        mediaFlag = 0
        Logger.i("TtsMediaButtonReceiver", "handle12AndAbove - handle")
        // The counter is already reset, so a second broadcast that arrives after TTS mode ends is
        // dropped without carrying over.
        if (!XxTtsPlayManager.isTtsMode()) {
            return
        }

        // In any state other than playing or paused, nothing is done, unlike the headset hook
        // branch.
        if (XxTtsPlayManager.isPlaying()) {
            XxTtsPlayManager.pause()
        } else if (XxTtsPlayManager.isPaused()) {
            XxTtsPlayManager.resume()
        }
    }
}
