/*
 * Callbacks for chapter content loading; each receives the chapter id and a readiness flag.
 */
package com.xx.reader.read.internal

interface BuffLoadListener {
    fun onGetChapterContentComplete(chapterId: Long, isReady: Boolean)
    fun onGetChapterContentSuccess(chapterId: Long, isReady: Boolean)
}
