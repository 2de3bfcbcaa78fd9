package com.ixlefen.ting.tts.content

import com.ixlefen.reader.engine.QTextPosition

/**
 * 内容分发进度默认回调实现
 */
class DefaultContentProgressListener:IContentProgressListener {
    /**
     * All callbacks do nothing, for callers that ignore progress events.
     */
    override fun onSentenceStart(paragraph: Int, chapterIdx: Int, todo: Int) {
    }

    override fun onSentenceEnd(pos: QTextPosition?) {
    }

    override fun onStopSentence(percent: Int, chapterIdx: Int) {
    }

    override fun onLastContentFinished(pos: QTextPosition?) {
    }
}
