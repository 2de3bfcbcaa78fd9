package com.qq.reader.module.tts.manager

import android.app.Activity
import com.xx.reader.ReaderApplication
import com.xx.reader.api.tts.TtsStartParams
import com.xx.reader.ttsplay.VoiceTypesCallback
import com.xx.reader.ttsplay.XxTtsPlayManager
import com.ixlefen.ting.tts.YWReaderTTS

/**
 * The voices of the app's read-aloud session ([XxTtsPlayManager]): the voice in use for the
 * session's book, loading the book's voices, and reading the book with the read-aloud screen.
 */
class TTSSourceManager private constructor() {

    /** A voice by its id (the read-aloud voice type); a blank id when no voice is chosen. */
    class Voice(val voiceId: String?)

    val currentVoice: Voice
        get() = Voice(XxTtsPlayManager.getVoicesInfo().findCurrentVoice()?.type?.toString())

    /** Loads the voices of the session's book into the session's voice list. */
    fun initVoices() {
        val book = XxTtsPlayManager.getBookInfo() ?: return
        val bookId = book.id ?: return
        YWReaderTTS.loadVoiceTypes(ReaderApplication.getApplicationImp(), bookId.toString(),
                XxTtsPlayManager.getCurrentChapter()?.ccid ?: 0L, XxTtsPlayManager.voiceRequestParams, VoiceTypesCallback(bookId))
    }

    /** Reads the session's book aloud in the read-aloud screen, with the chosen voice. */
    fun startReadWithTts(activity: Activity) {
        XxTtsPlayManager.start(activity, TtsStartParams().apply { bookId = XxTtsPlayManager.getBookInfo()?.id })
    }

    companion object {
        private val instance = TTSSourceManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
