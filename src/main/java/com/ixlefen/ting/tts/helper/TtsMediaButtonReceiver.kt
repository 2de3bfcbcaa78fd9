/*
 * Receives the relayed media-button broadcast and drives a PlayManager, treating playState 2 as
 * playing and 3 as paused, as the inline comments state. With a key event, only key-up acts:
 * headset hook toggles, while play and pause each act only from the opposite state. Without one,
 * the relayed action must be MEDIA_BUTTON, and only every second such broadcast toggles.
 */
package com.ixlefen.ting.tts.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.ting.tts.play.PlayManager

class TtsMediaButtonReceiver : BroadcastReceiver() {

    private var playManager:PlayManager? = null

    override fun onReceive(context: Context, intent: Intent) {
        Logger.debug(TAG, "onReceiver - intent=$intent")

        // Broadcasts that arrive before setPlayManager supplies a manager are dropped.
        if(playManager != null){
            val hasKeyEvent = intent.getBooleanExtra("hasKeyEvent", false)
            // If hasKeyEvent is true but the action extra is missing, the -1 default is ignored
            // like a key-down.
            val keyEventAction = intent.getIntExtra("keyEventAction", -1)
            val keycode  = intent.getIntExtra("keycode", -1)
            if (hasKeyEvent) {
                Logger.info(TAG, "onReceiver - keyEvent=$this")
                // Acting only on key-up makes one press-and-release toggle once rather than twice.
                if (keyEventAction != KeyEvent.ACTION_UP) {
                    Logger.info(TAG, "onReceive - action is not up")
                    return
                }
                when (keycode) {
                    KeyEvent.KEYCODE_HEADSETHOOK -> {
                        if (playManager?.playState == 2) {
                            playManager?.pause()
                        } else if (playManager?.playState == 3) {
                            playManager?.resume()
                        }
                    }
                    KeyEvent.KEYCODE_MEDIA_PLAY -> {
                        if (playManager?.playState == 3) {
                            playManager?.resume()
                        }
                    }
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                        if (playManager?.playState == 2) {
                            playManager?.pause()
                        }
                    }
                    else -> Logger.error(TAG, "onReceive - unknown keycode:$keycode")
                }
            } else {
                Logger.debug(TAG, "onReceive - key event is null")
                // Read from the extra copied by the relay, not from this intent's own action.
                val action = intent.getStringExtra("intentAction")
                if (action != "android.intent.action.MEDIA_BUTTON") {
                    Logger.error(TAG, "onReceive - intent.action error. ${intent.action}")
                    return
                }
                handle12AndAbove()
            }
        }

    }

    /**
     * 不带 KeyEvent 的媒体按键广播每收到两次才处理一次
     */
    private fun handle12AndAbove() {
        // Example: the first broadcast raises mediaFlag to 1, which is odd, so it returns; the
        // second raises it to 2, so it resets to 0 and toggles.
        mediaFlag += 1
        Logger.info(TAG, "handle12AndAbove - mediaFlag=$mediaFlag")
        if (mediaFlag % 2 == 1) return

        // 重置计数
        mediaFlag = 0
        Logger.debug(TAG, "handle12AndAbove - handle")
        if (playManager?.playState == 2) {//播放中，则暂停播放。
            playManager?.pause()
        } else if (playManager?.playState == 3){//暂停中，则开始播放。
            playManager?.resume()
        }
    }


    /**
     * Passing null turns all later handling off.
     */
    fun setPlayManager(manager:PlayManager?){
        playManager = manager
    }



    companion object {
        private const val TAG = "TtsMediaButtonReceiver"

        /**
         * 媒体按键计数，所有实例共用
         */
        private var mediaFlag = 0
    }
}
