package com.ixlefen.reader.framework.callback

import com.ixlefen.reader.framework.exception.YWReaderException

/**
 * Events of building the normal (content) pages of one chapter or buffer, in this order: load
 * start, content loaded (or load failed), measure start, measure success (or measure failed).
 * [isReload] is true when the pages are built again for content already shown.
 */
open class NormalPageGenerationEventListener {

    open fun onChapterLoadStart(chapterId: Long, isReload: Boolean) {}

    open fun onChapterLoadFailed(chapterId: Long, isReload: Boolean, exception: YWReaderException?) {}

    open fun onChapterContentLoaded(chapterId: Long, isReload: Boolean) {}

    open fun onChapterMeasureStart(chapterId: Long, isReload: Boolean) {}

    open fun onChapterMeasureFailed(chapterId: Long, isReload: Boolean, exception: YWReaderException?) {}

    open fun onChapterMeasureSuccess(chapterId: Long, isReload: Boolean) {}

    /** Gives the listener for each new presenter. */
    fun interface Factory {
        fun create(): NormalPageGenerationEventListener
    }

    companion object {
        @JvmField
        val NONE: NormalPageGenerationEventListener = NormalPageGenerationEventListener()

        /** A factory that hands out the same listener every time. */
        @JvmStatic
        fun factory(listener: NormalPageGenerationEventListener): Factory = Factory { listener }
    }
}
