package com.ixlefen.ting.tts.content

import com.ixlefen.reader.engine.QTextPosition

/**
 * 文本分发监听器，文本分发过程
 */
interface IContentProgressListener {
    //句子的开始位置
    fun onSentenceStart(paragraph: Int, chapterIdx: Int, todo: Int)
    //句子的结束位置
    fun onSentenceEnd(pos:QTextPosition?)
    //停在当前句子还是上一句
    fun onStopSentence(percent: Int, chapterIdx: Int)
    //最后一段文本播放完成了
    fun onLastContentFinished(pos:QTextPosition?)

}
