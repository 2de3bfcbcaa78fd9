/*
 * Creates an ITTSRender bound to one given book reader.
 */
package com.ixlefen.ting.tts.render

import com.ixlefen.reader.framework.YWBookReader

interface ITTSRenderFactory {
    fun createRender(bookReader: YWBookReader): ITTSRender
}
