/*
 * Builds a fresh TTSRender for each call, wrapping the given reader.
 */
package com.ixlefen.ting.tts.render

import com.ixlefen.reader.framework.YWBookReader

class TTSRenderFactory : ITTSRenderFactory {
    override fun createRender(bookReader: YWBookReader): ITTSRender {
        return TTSRender(bookReader)
    }
}
