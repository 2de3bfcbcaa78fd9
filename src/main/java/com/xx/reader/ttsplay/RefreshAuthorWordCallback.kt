/*
 * A one-shot init callback. When the engine initializes, it sets the author-words source to the
 * inverse of flag and removes itself from XxTtsPlayManager.initCallbacks.
 */
package com.xx.reader.ttsplay

import com.ixlefen.ting.tts.InitCallback
import com.ixlefen.ting.tts.exception.TTSException

class RefreshAuthorWordCallback(private val flag: Boolean) : InitCallback {
    override fun onSuccess() {
        XxTtsPlayManager.instance.chapterManager.authorWordsSrcManager.enabled = !flag
        XxTtsPlayManager.initCallbacks.remove(this)
    }

    /**
     * Errors are ignored, and this callback does not remove itself on error.
     */
    override fun onError(exception: TTSException) {
    }
}
