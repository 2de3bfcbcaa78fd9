/*
 * Turns resource load progress into a whole percentage and posts it on the LiveDataBus channel
 * xx_tts_source_is_loading.
 */
package com.xx.reader.ttsplay

import com.qq.reader.component.logger.Logger
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.ting.tts.resouce.ResourceLoadProgressListener

class SourceLoadProgressListener : ResourceLoadProgressListener {
    override fun onProgress(loaded: Long, total: Long) {
        // A zero or negative total is skipped, which avoids posting a NaN or infinite percentage.
        if (total <= 0) return
        // For example, loaded 512 of total 2048 gives 25.0, truncated to 25; the value is not
        // clamped to 100.
        val progress = (loaded.toFloat() / total * 100).toInt()
        Logger.d("XxTtsPlayManager", "tts source loading, progress is $progress")
        LiveDataBus.getInstance().with("xx_tts_source_is_loading", Int::class.java).postValue(progress)
    }
}
