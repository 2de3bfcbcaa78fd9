/*
 * Keeps one shared AVPlayer for the process and passes its player and error events on to lists of
 * registered listeners, while tying playback to audio focus and incoming calls. init sets up the
 * player library once, builds the audio focus request and starts listening to call state. play and
 * resume then request focus and pause any TTS playback before the player is driven, and stop gives
 * focus back. A full or transient focus loss, or an incoming call reported by MyPhoneCallListener,
 * goes into stop. release ends call listening and empties both listener lists, but it leaves the
 * player in place.
 */
package com.xx.reader.ugc.role

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import com.kk.taurus.playerbase.AVPlayer
import com.kk.taurus.playerbase.config.PlayerLibrary
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.event.OnErrorEventListener
import com.kk.taurus.playerbase.event.OnPlayerEventListener
import com.tencent.qmethod.pandoraex.monitor.LocationMonitor
import com.tencent.rmonitor.common.logger.Logger
import com.xx.reader.ttsplay.XxTtsPlayManager

object AvPlayerManager {
    private var playerEventListener: OnPlayerEventListener? = null
    private var errorEventListener: OnErrorEventListener? = null

    /**
     * These are filled only by the add methods, which skip null and duplicate listeners. The
     * wrappers built in getPlayer read these lists at dispatch time, so listeners added after the
     * player exists still get events.
     */
    private val errorEventListeners = mutableListOf<OnErrorEventListener>()
    private val playerEventListeners = mutableListOf<OnPlayerEventListener>()

    private var player: AVPlayer? = null
    private var initialized = false

    // 声音焦点管理
    private var audioManager: AudioManager? = null
    private var audioAttributes: AudioAttributes? = null
    private var audioFocusRequest: AudioFocusRequest? = null

    // 声音焦点监听
    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null

    // 来电监听
    private var telephonyManager: TelephonyManager? = null
    private var phoneCallListener: MyPhoneCallListener? = null


    /**
     * The player and its two wrapper listeners are created only on the first call, and the
     * wrappers are attached only once. Synchronizing the method stops two threads from each
     * building a player.
     */
    @Synchronized
    @JvmStatic
    fun getPlayer(): AVPlayer {
        if (player == null) {
            player = AVPlayer()
            playerEventListener = OnPlayerEventListener { eventCode, bundle ->
                Logger.i(
                    TAG, "收到播放事件，通知回调列表" +
                            " eventCode =" + eventCode
                )
                // An explicit iterator is used so that a listener can be removed during the loop
                // without a ConcurrentModificationException.
                val iterator = playerEventListeners.iterator()
                while (iterator.hasNext()) {
                    val currentListener = iterator.next()
                    currentListener.b(eventCode, bundle)
                    // 播放停止事件
                    if (eventCode == -99007) {
                        Logger.i(
                            TAG, "播放停止事件，remove ${currentListener.hashCode()}"
                        )
                        iterator.remove()
                    }
                }
            }
            errorEventListener = OnErrorEventListener { eventCode, bundle ->
                for (eventListener in errorEventListeners) {
                    eventListener.a(eventCode, bundle)
                }
            }
            player?.E(playerEventListener)
            player?.D(errorEventListener)
        }
        // This is non-null here because the block above assigns it inside the same synchronized
        // call.
        return player!!
    }

    /**
     * AVPlayer 初始化
     * 需要在使用 AVPlayer 播放成功之前调用此方法
     */
    fun init(context: Context) {
        // The flag guards only the library setup. Audio focus and call listening have their own
        // guards, so a repeated init does no duplicate work.
        if (!initialized) {
            initialized = true
            PlayerLibrary.a(context)
        }
        initAudioFocus(context)
        listenPhone(context)
    }


    fun play(dataSource: DataSource) {
        // The focus result is not checked, so playback goes ahead even when focus is refused.
        requestAudioFocus()
        stopTtsPlaying()
        getPlayer()?.b(dataSource)
        getPlayer()?.G()
    }

    /**
     * Unlike stop, this keeps audio focus. Nothing happens if getPlayer has never been called.
     */
    fun pause() {
        player?.pause()
    }

    fun stop() {
        player?.stop()
        abandonAudioFocus()
    }

    fun resume() {
        requestAudioFocus()
        stopTtsPlaying()
        player?.resume()
    }

    /**
     * This stops and resets the player but does not give back audio focus, unlike stop.
     */
    fun reset() {
        player?.stop()
        player?.reset()
    }

    /**
     * Duplicates are detected with contains, so two listeners that are equal count as one.
     */
    fun addPlayerEventListener(playerEventListener: OnPlayerEventListener?) {
        if (playerEventListener != null) {
            if (!playerEventListeners.contains(playerEventListener)) {
                playerEventListeners.add(playerEventListener)
                Logger.i(TAG, "playerEventListener = ${playerEventListener.hashCode()}")
            }
        }
    }

    fun removePlayerEventListener(playerEventListener: OnPlayerEventListener?) {
        playerEventListener ?: return

        // A listener that is not in the list is ignored without a message. Only an exception
        // message is logged.
        val errorMsg = try {
            if (!playerEventListeners.contains(playerEventListener)) {
                null
            } else {
                playerEventListeners.remove(playerEventListener)
                null
            }
        } catch (e: Exception) {
            e.message ?: "removePlayerEventListener出现错误"
        }

        errorMsg?.let {
            Logger.i(TAG, it)
        }
    }

    fun addErrorEventListener(playerErrorEventListener: OnErrorEventListener?) {
        if (playerErrorEventListener != null) {
            if (!errorEventListeners.contains(playerErrorEventListener)) {
                errorEventListeners.add(playerErrorEventListener)
            }
        }
    }

    fun removeErrorEventListener(playerErrorEventListener: OnErrorEventListener?) {
        playerErrorEventListener ?: return

        val errorMsg = try {
            if (errorEventListeners.contains(playerErrorEventListener)) {
                errorEventListeners.remove(playerErrorEventListener)
            }
            null
        } catch (e: Exception) {
            e.message ?: "removeErrorEventListener出现错误"
        }

        errorMsg?.let {
            Logger.i(TAG, it)
        }
    }

    /**
     * The player and its audio focus setup stay as they are, so a later init and play can reuse
     * them.
     */
    fun release() {
        unlistenPhone()
        clearPlayerEventListeners()
        clearErrorEventListeners()
    }

    private fun clearPlayerEventListeners() {
        playerEventListeners.clear()
    }

    private fun clearErrorEventListeners() {
        errorEventListeners.clear()
    }

    private fun initAudioFocus(context: Context) {
        //防止重复初始化
        if (audioManager == null) {
            // The application context is used so the service lookup does not hold on to the
            // caller's context. If the cast fails, audioManager stays null and requestAudioFocus
            // reports AUDIOFOCUS_REQUEST_FAILED.
            audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            audioFocusListener = AudioManager.OnAudioFocusChangeListener { onAudioFocusChange(it) }
            audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
            // On API 26 and above, focus goes through this AudioFocusRequest. Older versions pass
            // the listener directly in requestAudioFocus. On API 26 and above, play and resume
            // need init to have run first, because requestAudioFocus dereferences this request
            // with !!.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(audioFocusListener!!)
                    .setAudioAttributes(audioAttributes!!)
                    .build()
            }
        }
    }

    private fun onAudioFocusChange(focusChange: Int) {
        Logger.i(TAG, "focusChange = $focusChange")
        when (focusChange) {
            // Both permanent and transient loss fully stop playback, which also gives up focus.
            // Other changes, such as a gain or a duck, are only logged.
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                //停止播放
                stop()
            }
        }
    }


    private fun listenPhone(context: Context) {
        // If either field is null, the listener is rebuilt. Because unlistenPhone clears only the
        // listener, the next init after release registers a new one.
        if (telephonyManager == null || phoneCallListener == null) {
            telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            Logger.i(TAG, "listenPhone 监听来电 mTelephonyManager =" + telephonyManager)
            phoneCallListener = MyPhoneCallListener()
            phoneCallListener?.setCallBack(object : MyPhoneCallListener.PhoneCallListenerCallBack {
                override fun incomingCall() {
                    onIncomingCall()
                }
            })
            telephonyManager?.let {
                // The call-state listener is registered through LocationMonitor.listen, which
                // takes the TelephonyManager as its first argument.
                LocationMonitor.listen(it, phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE)
            }
        }
    }

    private fun unlistenPhone() {
        if (telephonyManager != null && phoneCallListener != null) {
            Logger.i(TAG, " 需要在这里移除监听，unListenPhone")
            telephonyManager?.let {
                // Passing LISTEN_NONE with the same listener takes it off call-state events.
                // telephonyManager is kept for the next listenPhone.
                LocationMonitor.listen(it, phoneCallListener, PhoneStateListener.LISTEN_NONE)
            }
            phoneCallListener = null
        }
    }

    private fun onIncomingCall() {
        Logger.i(TAG, "来电响铃")
        stop()
    }

    /**
     * This returns the status from AudioManager, or AUDIOFOCUS_REQUEST_FAILED when no AudioManager
     * was obtained. For example, calling it before init returns FAILED.
     */
    private fun requestAudioFocus(): Int {
        var status: Int? = AudioManager.AUDIOFOCUS_REQUEST_FAILED
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager?.let {
                status = it.requestAudioFocus(audioFocusRequest!!)
            }
        } else {
            audioManager?.let {
                status = it.requestAudioFocus(
                    audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
                )
            }
        }
        val statusNotNull = status ?: AudioManager.AUDIOFOCUS_REQUEST_FAILED
        Log.i(TAG, "requestAudioFocus: status = $statusNotNull")
        return statusNotNull
    }

    /**
     * This does nothing before initAudioFocus has run, because both the request and the listener
     * are still null.
     */
    fun abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let {
                audioManager?.abandonAudioFocusRequest(it)
            }
        } else {
            audioFocusListener?.let {
                audioManager?.abandonAudioFocus(it)
            }
        }
    }

    private fun stopTtsPlaying() {
        val ttsPlayManager = XxTtsPlayManager
        // TTS is paused only when it reports a playing state, so that role audio starting does not
        // play over it.
        if (ttsPlayManager.isPlayingState()) {
            ttsPlayManager.pause()
        }
    }

    private const val TAG = "AvPlayerManager"
}
