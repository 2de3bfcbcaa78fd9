/*
 * Lets headset buttons and other media controls toggle TTS playback through one app-wide
 * MediaSession. activate creates the session lazily with the actions mask and a shared callback,
 * then marks it active. deactivate keeps the session but drops the PlayManager. release also frees
 * the session, so the next activate builds a new one. Both callbacks debounce, then call
 * togglePlayPause, which reads the weakly held manager's playState.
 */
package com.ixlefen.ting.tts.helper

import android.content.Context
import android.media.session.MediaSession
import android.media.session.PlaybackState
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.ting.tts.Releasable
import com.ixlefen.ting.tts.play.PlayManager
import java.lang.ref.WeakReference

/**
 * MediaSession
 * 媒体操作功能：耳机线控播放/暂停控制等
 */

object MediaSessionHelper : Releasable {
    private var session: MediaSession? = null
    private var actions: Long = 6 // PlayPause
    private var playManagerRef: WeakReference<PlayManager>? = null

    private var mediaSessionCallback = object : MediaSession.Callback() {

        private var lastActionTime: Long = 0
        private val debounceIntervalMs = 1000
        private fun shouldDebounce(): Boolean {
            val now = System.currentTimeMillis()
            // Returns true when the event should be handled, which is more than 1000 ms after the
            // last accepted one. With events at t=5000 and t=5600, only the first passes. Rejected
            // events do not move the window, and lastActionTime starts at 0, so the first event
            // always passes.
            return if (now - lastActionTime > debounceIntervalMs) {
                lastActionTime = System.currentTimeMillis()
                true
            } else {
                false
            }
        }

        override fun onPause() {
            if (shouldDebounce()) {
                Logger.info("MediaSessionHelper", "mediaSession onPause() invoke.")
                // Play and pause requests both toggle from the player's own state, so a play
                // request while the state is 2 still pauses.
                togglePlayPause()
            }
        }

        override fun onPlay() {
            if (shouldDebounce()) {
                Logger.info("MediaSessionHelper", "mediaSession onPlay() invoke.")
                togglePlayPause()
            }
        }

    }

    private fun togglePlayPause() {
        // Does nothing when no manager is set, after deactivate or release, or once it has been
        // garbage-collected.
        val playManager: PlayManager? = playManagerRef?.get()
        if (playManager != null) {
            val playState = playManager.playState
            when (playState) {
                // playing
                2 -> {
                    Logger.info("MediaSessionHelper", "togglePlayPause playState = $playState -> next action : pause")
                    playManager.pause()
                }
                // paused
                3 -> {
                    Logger.info("MediaSessionHelper", "togglePlayPause playState = $playState -> next action : resume")
                    Logger.info("MediaSessionHelper", "$playState -> resume")
                    playManager.resume()
                }
                // State 1 is handled like state 2 and pauses.
                1 -> {
                    Logger.info("MediaSessionHelper", "togglePlayPause playState = $playState -> next action : pause")
                    playManager.pause()
                }
                else -> {
                    Logger.warn("MediaSessionHelper", "togglePlayPause none action. state=${playManager.playState} ")
                }
            }

        }
    }

    fun setPlayManager(ref: WeakReference<PlayManager>?) {
        playManagerRef = ref
    }

    fun activate(context: Context) {
        if (session == null) {
            try {
                Logger.info("MediaSessionHelper", "create new MediaSession instance!!")
                session = MediaSession(context, "MediaSessionHelper").also {
                    it.setPlaybackState(
                        PlaybackState.Builder().setActions(actions).build()
                    )
                    it.setCallback(mediaSessionCallback)
                }
            } catch (e: Exception) {
                Logger.info("MediaSessionHelper", "create new MediaSession fail!! exception:${e.message}")
            }

        }
        // Runs on every call. If creating the session failed, session stays null and this step is
        // skipped, so a later activate retries the creation.
        session?.isActive = true
    }

    fun deactivate() {
        session?.isActive = false
        playManagerRef = null
    }

    override fun release() {
        Logger.info("MediaSessionHelper", "release MediaSession instance!!")
        session?.isActive = false
        session?.release()
        session = null
        playManagerRef = null
    }

}
