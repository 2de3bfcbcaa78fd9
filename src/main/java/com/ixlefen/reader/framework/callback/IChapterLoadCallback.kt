/*
 * Receives chapter loading events by chapter id: the start, a failure with code, message and
 * optional list, and the loaded pages.
 */
package com.ixlefen.reader.framework.callback

import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import java.util.Vector

interface IChapterLoadCallback {
    fun onChapterLoadFailed(chapterId: Long, errorCode: Int, errorMsg: String, list: List<Any>?)

    fun onChapterLoadStart(chapterId: Long)

    fun onPagesLoaded(chapterId: Long, vector: Vector<ReadPageInfo<*>>?)
}
