/*
 * Adapts ITtsPlayer onto the SDK's TtsService, which is obtained once from TtsServiceFactory when
 * the player is built. init hands that service an InitParams filled from InitParameters, together
 * with a bridge that sends SDK log output to the app's Logger. Playback, speed, voice and listener
 * calls are forwarded to the service, and SDK callbacks are relayed to an OnSpeakListener. Offline
 * voices are registered with YWVoiceType under a key, not on the service.
 */
package com.ixlefen.ting.tts.play

import android.content.Context
import com.qq.reader.wxtts.log.ILogger
import com.qq.reader.wxtts.sdk.InitParams
import com.qq.reader.wxtts.sdk.OfflineExtraVoiceType
import com.qq.reader.wxtts.sdk.TtsService
import com.qq.reader.wxtts.sdk.TtsServiceFactory
import com.qq.reader.wxtts.sdk.YWVoiceType
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.ting.tts.InitParameters
import com.ixlefen.ting.tts.voice.OfflineVoiceType
import com.ixlefen.ting.tts.voice.VoiceType

internal class YWTtsPlayer : ITtsPlayer {

    /**
     * The field is nullable because createService can return null. In that case every forwarding
     * method below becomes a silent no-op through the safe calls, and the apply block never runs.
     */
    private var ttsService: TtsService? = TtsServiceFactory.getInstance().createService()?.apply {
        setSpeed(2f)
    }

    private var speed = 1f
    private var voiceType: VoiceType? = null

    override fun setSpeed(speed: Float) {
        this.speed = speed
        ttsService?.setVolume(this.speed)
    }

    override fun speakOffline(text: String?, extra: String?) {
        ttsService?.speakOffline(text, extra, 0)
    }

    override fun startPlayContent(bookId: String?, start: Int, text: String?, extra: String?) {
        ttsService?.speak(bookId, start, text, extra)
    }

    /**
     * A null key registers nothing. Otherwise each voice is copied field by field into the SDK's
     * OfflineExtraVoiceType, keeping list order, and the whole list is stored under the key.
     */
    override fun injectOfflineVoice(key: String?, voices: List<OfflineVoiceType>) {
        if (key != null) {
            val transformVoices = voices.map {
                OfflineExtraVoiceType(it.name, it.fileName, it.speed, it.type, it.eachCharDuration)
            }
            YWVoiceType.putOfflineExtraVoiceTypes(key, transformVoices)
        }
    }

    /**
     * Each call wraps the given listener in a fresh SDK listener. Every callback reaches the
     * captured listener through a safe call, so passing null leaves the callbacks installed but
     * drops their events.
     */
    override fun setSpeakListener(listener: OnSpeakListener?) {
        ttsService?.setSpeakListener(object : TtsService.OnSpeakListener {
            override fun onSentenceProgress(chapterId: Int, offset: Int, length: Int) {
                listener?.onProgress(chapterId, offset, length)
            }

            override fun onBuffering() {
                listener?.onBuffering()
            }

            override fun onSentenceStart(chapterId: Int, offset: Int) {
                listener?.onSentenceStart(chapterId, offset)
            }

            override fun onPlayStateChanged(state: Int) {
                listener?.onVoiceChange(state)
            }

            override fun onProgressUpdate(i: Int) {
                listener?.onCharDurationChange(i)
            }

            // With no listener the event counts as not handled, and false is returned to the SDK.
            override fun onSpeakEvent(event: Int): Boolean {
                return listener?.onOfflineModeError(event) ?: false
            }

            override fun onPlayStart() {
                listener?.onContentStart()
            }

            override fun onComplete(chapterId: Int) {
                listener?.onComplete(chapterId)
            }
        })
    }

    override fun setVoice(voiceType: VoiceType) {
        this.voiceType = voiceType
        // The service receives the voice's type value as its session id.
        ttsService?.setSessionId(voiceType.type)
    }

    override fun init(context: Context?, initParams: InitParameters?) {
        val params = InitParams()
        // When initParams is null, the service is still initialised, but with a default InitParams
        // and no logger bridge.
        if (initParams != null) {
            params.appKey = initParams.cacheDir
            params.offlineResPath = initParams.offlineResPath
            params.isLogEnabled = initParams.forceUpdate
            params.isLogReportEnabled = initParams.offlineEnabled
            params.soDir = initParams.soDir
            params.speed = initParams.offlineVolume
            params.setDeviceInfo(initParams.ywKey, initParams.ywGuid, initParams.appId, initParams.areaId, initParams.hashKey,
                initParams.clientVersion, initParams.qimei)
            params.setLogger(object : ILogger {
                override fun d(tag: String?, msg: String?) {
                    Logger.debug(tag, msg)
                }

                override fun e(tag: String?, msg: String?) {
                    Logger.error(tag, msg)
                }

                override fun i(tag: String?, msg: String?) {
                    Logger.info(tag, msg)
                }

                override fun w(tag: String?, msg: String?) {
                    Logger.warn(tag, msg)
                }
            })
        }
        ttsService?.init(context, params)
    }

    override fun pause() {
        ttsService?.pause()
    }

    override fun resume() {
        ttsService?.resume()
    }

    override fun stop() {
        ttsService?.stop()
    }
}
