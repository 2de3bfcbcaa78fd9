/*
 * Pauses a PlayManager when audio focus is lost and resumes it on a later focus gain, but only if
 * this helper did the pausing. setup must run first: it gets the AudioManager and, on API 26+,
 * builds an AudioFocusRequest that sends changes back to this listener. startListenFocus gives up
 * any focus still held, stores the play manager and requests focus through the new or the old API.
 * stopListenFocus and release give focus up again. The pausedByFocusLoss flag links a loss event
 * to the gain event that follows it.
 */
package com.ixlefen.ting.tts.helper

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.ting.tts.Releasable
import com.ixlefen.ting.tts.play.PlayManager

class TtsAudioFocusHelper : AudioManager.OnAudioFocusChangeListener, Releasable {
    private var audioManager: AudioManager? = null

    /**
     * Holds an AudioFocusRequest only after setup has run on API 26+, and is null otherwise; in
     * that case the is and as? checks below fall back to the old API or skip abandoning.
     */
    private var focusRequest: Any? = null

    private var playManager: PlayManager? = null

    /**
     * Set only when a loss event paused playback, and cleared by the next AUDIOFOCUS_GAIN, so
     * playback that was already paused is never resumed on gain.
     */
    private var pausedByFocusLoss = false

    private var loseFocusInterceptor: ITtsLoseFocusInterceptor? = null

    @SuppressLint("WrongConstant")
    fun setup(context: Context, loseFocusInterceptor: ITtsLoseFocusInterceptor?) {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        this.loseFocusInterceptor = loseFocusInterceptor
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()

            // Delayed gain is off, so a request is answered at once with granted or failed, never
            // with AUDIOFOCUS_REQUEST_DELAYED.
            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setAcceptsDelayedFocusGain(false)
                .setOnAudioFocusChangeListener(this)
                .build()
        }
    }

    fun startListenFocus(playManager: PlayManager): Boolean {
        Logger.debug(TAG, "startListenFocus")
        val focus: Int
        // Gives up focus from any earlier start before a new play manager replaces the old one.
        stopListenFocus()
        this.playManager = playManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && focusRequest is AudioFocusRequest) {
            Logger.debug(TAG, "requestAudioFocus new api")
            // If setup was never called, audioManager is null and focus becomes 0
            // (AUDIOFOCUS_REQUEST_FAILED), so the method returns false.
            focus = audioManager?.requestAudioFocus(focusRequest as AudioFocusRequest) ?: 0
        } else {
            Logger.debug(TAG, "requestAudioFocus old api")
            focus = audioManager?.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            ) ?: 0
        }
        Logger.debug(TAG, "startListenFocus $focus")
        // playManager stays stored even when focus is refused, so a later callback can still reach
        // it.
        return focus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    fun stopListenFocus() {
        Logger.debug(TAG, "stopListenFocus")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.debug(TAG, "abandonAudioFocusRequest $focusRequest")
            (focusRequest as? AudioFocusRequest)?.let {
                audioManager?.abandonAudioFocusRequest(it)
            }
        } else {
            Logger.debug(TAG, "abandonAudioFocus")
            audioManager?.abandonAudioFocus(this)
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        try {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    Logger.debug(
                        TAG,
                        "AUDIOFOCUS_LOSS_TRANSIENT=$focusChange ${playManager?.playState}"
                    )
                    // Ducking is handled like transient loss, so playback pauses rather than
                    // playing on at a lower volume.
                    playManager?.run {
                        // 2: playing
                        if (playState == 2) {
                            pausedByFocusLoss = true
                            pause()
                        }
                    }
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    // The interceptor is asked only on permanent loss; transient loss always
                    // pauses a playing manager.
                    if (loseFocusInterceptor?.shouldIntercept() == true) {
                        //拦截器要求时，忽略失去音频焦点
                        Logger.debug(TAG, "AUDIOFOCUS_LOSS ignore")
                        return
                    }
                    // 2: playing
                    if (playManager?.playState == 2) {
                        pausedByFocusLoss = true
                        playManager?.pause()
                        Logger.debug(TAG, "AUDIOFOCUS_LOSS pause success")
                    } else {
                        Logger.debug(TAG, "AUDIOFOCUS_LOSS pause ignore, curPlayState is ${playManager?.playState}")
                    }
                }
                AudioManager.AUDIOFOCUS_GAIN -> {
                    Logger.debug(TAG, "AUDIOFOCUS_GAIN $pausedByFocusLoss")
                    // A gain event with no focus-loss pause before it leaves playback as it is.
                    if (pausedByFocusLoss) {
                        playManager?.resume()
                        pausedByFocusLoss = false
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions from pause or resume are printed and swallowed, so the system callback
            // returns normally.
            e.printStackTrace()
        }
    }

    override fun release() {
        // Only gives up focus; the play manager, the interceptor and pausedByFocusLoss are kept as
        // they are.
        stopListenFocus()
    }

    companion object {
        private const val TAG = "TtsAudioFocusHelper"
    }
}
