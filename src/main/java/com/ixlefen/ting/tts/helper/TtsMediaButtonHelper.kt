/*
 * Turns media-button and headphone-unplug handling on and off for a PlayManager by passing the
 * work to MediaSessionHelper and BecomingNoisyReceiver. When mediaButtonEnabled is false, start
 * and stop do nothing.
 */
package com.ixlefen.ting.tts.helper

import android.content.Context
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.ting.tts.Releasable
import com.ixlefen.ting.tts.play.PlayManager
import java.lang.ref.WeakReference

class TtsMediaButtonHelper(
    private val context: Context,
    private val mediaButtonEnabled: Boolean = true
) : Releasable {

    fun startListen(playManager: PlayManager) {
        Logger.info(TAG, "$this startListen")
        if (mediaButtonEnabled) {
            // Passed as a WeakReference, so the session helper does not keep the play manager
            // reachable by itself.
            MediaSessionHelper.setPlayManager(WeakReference(playManager))
            MediaSessionHelper.activate(context)
            BecomingNoisyReceiver.register(context, playManager)
        }
    }

    fun stopListen() {
        Logger.info(TAG, "$this stopListen")
        if (mediaButtonEnabled) {
            MediaSessionHelper.deactivate()
            BecomingNoisyReceiver.unregister(context)
        }
    }

    override fun release() {
        Logger.info(TAG, "$this release")
        stopListen()
        // Runs even when mediaButtonEnabled is false, unlike the start and stop steps.
        MediaSessionHelper.release()
    }

    companion object {
        private const val TAG = "MediaButtonHelper"
    }
}
