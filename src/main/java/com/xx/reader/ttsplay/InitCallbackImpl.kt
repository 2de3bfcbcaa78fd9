/*
 * Fans the engine's init result out to every XxTtsPlayManager init callback, then sets the play
 * state to IDLE whether init succeeded or failed.
 */
package com.xx.reader.ttsplay

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.tts.TtsPlayState
import com.ixlefen.ting.tts.InitCallback
import com.ixlefen.ting.tts.exception.TTSException

class InitCallbackImpl : InitCallback {

    override fun onError(e: TTSException) {
        Logger.i("XxTtsPlayManager", "初始化失败, code is ${e.code}, msg is ${e.msg}", true)
        XxTtsPlayManager.initCallbacks.forEach { callback ->
            callback.onError(e)
        }

        // The callbacks run first; the state becomes IDLE only after they return.
        XxTtsPlayManager.dispatchPlayState(TtsPlayState.IDLE)
    }

    override fun onSuccess() {
        Logger.i("XxTtsPlayManager", "初始化成功", true)
        XxTtsPlayManager.initCallbacks.forEach { callback ->
            callback.onSuccess()
        }

        XxTtsPlayManager.dispatchPlayState(TtsPlayState.IDLE)
    }
}
