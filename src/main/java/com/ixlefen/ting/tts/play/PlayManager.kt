/*
 * Coordinates TTS playback. It wraps an ITtsPlayer, registers itself as the player's
 * OnSpeakListener, and turns player callbacks and commands into a PlayState machine. Each state
 * change is recorded with TTSRecorder and reported to the play-state listener as (old, new).
 * Player callbacks are relayed to the optional speak listener and to the constructor's play
 * listener. The audio-focus, phone-call and media-button helpers are created in init, started when
 * playback starts or resumes, stopped in stop and released in release. Until init runs, helper
 * calls are skipped and the player has neither been initialised nor given this listener.
 */
package com.ixlefen.ting.tts.play

import android.content.Context
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.ting.tts.InitParameters
import com.ixlefen.ting.tts.Releasable
import com.ixlefen.ting.tts.exception.TTSException
import com.ixlefen.ting.tts.helper.ITtsLoseFocusInterceptor
import com.ixlefen.ting.tts.helper.TtsAudioFocusHelper
import com.ixlefen.ting.tts.helper.TtsMediaButtonHelper
import com.ixlefen.ting.tts.helper.TtsSysControlHelper
import com.ixlefen.ting.tts.utils.SpeedUtil
import com.ixlefen.ting.tts.utils.TTSRecorder
import com.ixlefen.ting.tts.voice.OfflineVoiceType
import com.ixlefen.ting.tts.voice.VoiceType

class PlayManager(
    private val ttsPlayer: ITtsPlayer?,
    private val playListener: OnPlayListener?
) : OnSpeakListener, Releasable {

    private var context: Context? = null
    private var playStateListener: IPlayStateChangeListener? = null
    private var speakListener: OnSpeakListener? = null

    /**
     * Set by speakOffline and cleared by the next onComplete, which then reports 1 to playListener
     * instead of 0.
     */
    private var offlineSpeaking = false
    private var sysControlHelper: TtsSysControlHelper? = null
    private var mediaButtonHelper: TtsMediaButtonHelper? = null
    private var audioFocusHelper: TtsAudioFocusHelper? = null

    /**
     * Changed only by pause, resume, stop and the player callbacks; it starts at STOPPED (0).
     */
    @PlayState
    var playState: Int = PlayState.STOPPED
        private set

    /**
     * Returns false before init has created the focus helper; otherwise returns the helper's
     * result.
     */
    fun requestAudioFocus() : Boolean {
        return audioFocusHelper?.startListenFocus(this@PlayManager) ?: false
    }

    fun init(context: Context, initParameters: InitParameters?,
             loseFocusInterceptor:ITtsLoseFocusInterceptor) {
        this.context = context

        // The helpers are created before the player null check, so a null player throws after they
        // are already set up.
        audioFocusHelper = TtsAudioFocusHelper()
        audioFocusHelper!!.setup(context,loseFocusInterceptor)

        sysControlHelper = TtsSysControlHelper()
        sysControlHelper!!.initTelephony(context)

        mediaButtonHelper = TtsMediaButtonHelper(context)
        if (ttsPlayer == null) {
            throw IllegalArgumentException(
                "Player must be not null"
            )
        }
        ttsPlayer.init(context, initParameters)
        // Registering this as the listener routes every player callback through PlayManager's
        // state tracking.
        ttsPlayer.setSpeakListener(this)
    }


    fun injectOfflineVoice(bid: String?, list: List<OfflineVoiceType>) {
        Logger.info("PlayManager", "injectOfflineVoice, bid is $bid, list.size:${list.size}")
        ttsPlayer?.injectOfflineVoice(bid, list)
    }

    fun notifyPlayError(exception: TTSException) {
        Logger.info("PlayManager", "notifyPlayError exception:$exception")
        // Any reported play error ends playback through stop; the exception itself is only logged.
        stop()
    }

    override fun onProgress(index: Int, length: Int, allLength: Int) {
        speakListener?.onProgress(index, length, allLength)
        playListener?.onProgress(index, length, allLength)
    }

    fun pause() {
        Logger.info("PlayManager", "pause speakTips:$offlineSpeaking")
        Logger.info("PlayManager", "playState:$playState")
        // Only a PLAYING session pauses. During PREPARING (1), for example, the call is ignored
        // and the player is not paused.
        if (playState == PlayState.PLAYING) {
            ttsPlayer?.pause()
            val oldState = playState
            playState = PlayState.PAUSED
            TTSRecorder.recordPlayState(playState)
            Logger.info("PlayManager", "playState changed. playState:$playState")
            playStateListener?.onPlayStateChanged(
                    oldState,
                    playState)
        }
    }

    fun resume() {
        Logger.info("PlayManager", "resume speakTips:$offlineSpeaking")
        Logger.info("PlayManager", "playState:$playState")
        // Only a PAUSED session resumes. Focus and phone-call listening are restarted before the
        // player resumes, and then listeners receive (3, 2).
        if (playState == PlayState.PAUSED) {

            audioFocusHelper?.startListenFocus(this)
            sysControlHelper?.startListenPhoneCall(this)


            ttsPlayer?.resume()
            val oldState = playState
            playState = PlayState.PLAYING
            TTSRecorder.recordPlayState(playState)
            Logger.info("PlayManager", "playState changed. playState:$playState")
            playStateListener?.onPlayStateChanged(
                    oldState,
                    playState)
        }
    }

    fun setSpeakListener(listener: OnSpeakListener?) {
        speakListener = listener
    }


    override fun onContentStart() {
        Logger.info("PlayManager", "onContentStart")
        // speakListener hears the start before the state changes and playListener after it. A
        // repeated call while PLAYING sends no state event.
        speakListener?.onContentStart()
        val oldState = playState
        if (oldState != PlayState.PLAYING) {
            playState = PlayState.PLAYING
            TTSRecorder.recordPlayState(playState)
            Logger.info("PlayManager", "playState changed. playState:$playState")
            playStateListener?.onPlayStateChanged(
                    oldState,
                    playState)
        }
        playListener?.onContentStart()
    }

    /**
     * playState is left unchanged here. The player's code goes to speakListener, while
     * playListener only learns whether the finished speech came from speakOffline.
     */
    override fun onComplete(code: Int) {
        Logger.info("PlayManager", "onComplete speakTips:$offlineSpeaking isPlaying:$playState code:$code")
        val complete = offlineSpeaking
        if (complete) {
            offlineSpeaking = false
        }
        speakListener?.onComplete(code)
        playListener?.onPlayComplete(if (complete) 1 else 0)
    }

    override fun onBuffering() {
        Logger.info("PlayManager", "onBuffering")
        val oldState = playState
        // Buffering from any other state moves to PREPARING, for example from PLAYING (2) to
        // PREPARING (1). The state event fires before the listeners are told.
        if (playState != PlayState.PREPARING) {
            playState = PlayState.PREPARING
            TTSRecorder.recordPlayState(playState)
            Logger.info("PlayManager", "playState changed. playState:$playState")
            playStateListener?.onPlayStateChanged(
                    oldState,
                    playState)
        }
        speakListener?.onBuffering()
        playListener?.onBuffering()
    }

    override fun onSentenceStart(startIndex: Int, endIndex: Int) {
        Logger.info("PlayManager", "onSentenceStart speakTips:$offlineSpeaking isPlaying:$playState startIndex:$startIndex endIndex:$endIndex")
        val oldState = playState
        // A sentence start after buffering returns the state to PLAYING, and the state event fires
        // before the listeners get the indices.
        if (oldState != PlayState.PLAYING) {
            playState = PlayState.PLAYING
            TTSRecorder.recordPlayState(playState)
            Logger.info("PlayManager", "playState changed. playState:$playState")
            playStateListener?.onPlayStateChanged(
                    oldState,
                    playState)
        }
        speakListener?.onSentenceStart(startIndex, endIndex)
        playListener?.onSentenceStart(startIndex, endIndex)
    }

    override fun onVoiceChange(voiceType: Int) {
        Logger.info("PlayManager", "onVoiceChange voiceType:$voiceType")
        speakListener?.onVoiceChange(voiceType)
        playListener?.onVoiceChange(voiceType)
    }

    override fun onCharDurationChange(millis: Int) {
        Logger.info("PlayManager", "onCharDurationChange millis:$millis")
        speakListener?.onCharDurationChange(millis)
        playListener?.onCharDurationChange(millis)
    }

    override fun onOfflineModeError(code: Int): Boolean {
        Logger.info("PlayManager", "onOfflineModeError code:$code")

        // The speak listener's return value is ignored. For the two listed codes, playback also
        // stops before playListener decides the result, which is false when there is no
        // playListener.
        speakListener?.onOfflineModeError(code)
        // 特殊处理离线模式错误
        if (code == -8782104 || code == -10000) {
            stop()
        }
        return playListener?.onOfflineModeError(code) ?: false
    }


    fun setPlayStateListener(listener: IPlayStateChangeListener?) {

        playStateListener = listener
    }

    fun setSpeed(speed: Float) {
        Logger.info("PlayManager", "setSpeed speed:$speed")
        // SpeedUtil clamps the speed before it reaches the player.
        ttsPlayer?.setSpeed(SpeedUtil.clampSpeed(speed))
    }

    fun setVoice(voiceType: VoiceType) {
        Logger.info(
                "PlayManager", "setVoice voiceType:${voiceType}")
        ttsPlayer?.setVoice(voiceType)
    }

    /**
     * Releases the helpers and drops the context and the two settable listeners; the player,
     * playListener and playState are untouched.
     */
    override fun release() {
        Logger.info("PlayManager", "release")
        sysControlHelper?.release()
        audioFocusHelper?.release()
        mediaButtonHelper?.release()
        context = null
        playStateListener = null
        speakListener = null
    }

    fun speakOffline(bid: String?, tip: String) {
        Logger.info("PlayManager", "speakOffline tip:$tip bid:$bid")
        // Marks the next completion as offline speech; playState changes only when the player
        // calls back.
        offlineSpeaking = true
        sysControlHelper?.startListenPhoneCall(this)
        mediaButtonHelper?.startListen(this)
        ttsPlayer?.speakOffline(bid, tip)
    }

    /**
     * Starts phone-call and media-button listening but not audio focus, which requestAudioFocus
     * handles separately. The state becomes PLAYING only when the player reports onContentStart or
     * onSentenceStart.
     */
    fun startPlayContent(bid: String, content: String, charOffset: Int, pos: QTextPosition) {
        Logger.info("PlayManager", "startPlayContent bid:$bid charOffset:$charOffset pos:$pos")

        sysControlHelper?.startListenPhoneCall(this)
        mediaButtonHelper?.startListen(this)
        ttsPlayer?.startPlayContent(content, charOffset, bid, pos.chapterId.toString())
    }

    fun stop() {
        Logger.info("PlayManager", "stop speakTips:$offlineSpeaking playState:$playState")
        // Works from any state except STOPPED; from PAUSED (3), for example, listeners get (3, 0).
        // A second stop does nothing, including leaving the helpers as they are.
        if (playState != PlayState.STOPPED) {
            ttsPlayer?.stop()
            val oldState = playState
            playState = PlayState.STOPPED
            TTSRecorder.recordPlayState(playState)
            Logger.info("PlayManager", "playState changed. playState:$playState")
            playStateListener?.onPlayStateChanged(
                    oldState,
                    playState)

            // The helpers stop listening only here, after the listeners have seen STOPPED.
            sysControlHelper?.stopListenPhoneCall()
            mediaButtonHelper?.stopListen()
            audioFocusHelper?.stopListenFocus()
        }
    }
}
