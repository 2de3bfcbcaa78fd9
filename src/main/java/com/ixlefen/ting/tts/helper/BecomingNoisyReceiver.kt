/*
 * Pauses TTS playback when Android broadcasts ACTION_AUDIO_BECOMING_NOISY, for example when
 * headphones are unplugged. The companion keeps at most one receiver. register drops any previous
 * one, then binds a new receiver to the given PlayManager and registers it on the application
 * context. unregister removes the receiver and clears the reference.
 */
package com.ixlefen.ting.tts.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.ting.tts.play.PlayManager
import kotlin.jvm.JvmStatic

/**
 * 拔耳机-暂停
 */
class BecomingNoisyReceiver(private val playManager: PlayManager) : BroadcastReceiver() {

    companion object {
        private var instance: BecomingNoisyReceiver? = null

        @JvmStatic
        fun register(context: Context, playManager: PlayManager) {
            Logger.debug("BecomingNoisyReceiver", "registerReceiver")
            // Removing the old instance first stops repeated register calls from leaving two
            // receivers that would each pause.
            unregister(context)
            // Register audio receiver
            val intent = IntentFilter()
            intent.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
            instance = BecomingNoisyReceiver(playManager)
            try {
                ReceiverMonitor.registerReceiver(context.applicationContext, instance, intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun unregister(context: Context) {
            instance?.let {
                try {
                    ReceiverMonitor.unregisterReceiver(context.applicationContext, it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Cleared even when unregistering threw, so the next register starts from an empty
                // slot.
                instance = null
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        Logger.info("BecomingNoisyReceiver", "onReceiver - intent=$intent")
        // 2: playing
        if (playManager.playState == 2) {
            playManager.pause()
        }
    }
}
