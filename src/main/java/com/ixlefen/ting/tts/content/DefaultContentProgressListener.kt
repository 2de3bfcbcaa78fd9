/*
 * Implements all four progress callbacks with empty bodies, so an instance accepts every playback
 * progress event and ignores it.
 */
package com.ixlefen.ting.tts.content

import com.ixlefen.reader.engine.QTextPosition

/**
 * 内容分发进度默认回调实现
 */
class DefaultContentProgressListener:IContentProgressListener {
    override fun onProgressChanged(position: Int, contentSize: Int, paragraphIndex: Int) {
    }

    override fun onStartPosition(qTextPosition: QTextPosition?) {
    }

    override fun onSegmentChanged(position: Int, contentSize: Int) {
    }

    override fun onEndPosition(qTextPosition: QTextPosition?) {
    }
}
