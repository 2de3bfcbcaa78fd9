package com.ixlefen.ting.tts.content

import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.formatter.ContentBuff

/**
 * 文本加载回调
 */
interface ContentGetterCallback {

    //加载文本资源为空
    fun onContentEmpty()

    //文本资源加载错误
    fun onContentError(text:String, results: List<ContentBuff>, startPosition: QTextPosition)

    //加载到的文本，提供给TTS组件
    fun onContentLoaded(text:String, prevPageSize: Int, results: List<ContentBuff>, startPosition: QTextPosition)
}
