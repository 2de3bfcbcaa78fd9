package com.ixlefen.ting.tts.content

import com.ixlefen.reader.engine.QTextPosition

/**
 * 文本分发监听器，文本分发过程
 */
interface IContentProgressListener {
    //播放进度变化
    fun onProgressChanged(position: Int, contentSize: Int, paragraphIndex: Int)
    //一段文本开始播放
    fun onStartPosition(qTextPosition: QTextPosition?)
    //句子切换
    fun onSegmentChanged(position: Int, contentSize: Int)
    //一段文本播放完成了
    fun onEndPosition(qTextPosition: QTextPosition?)

}
