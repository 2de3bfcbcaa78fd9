/*
 * Lets one thread block on lock until a chapter-list request finishes. onSuccess puts the list
 * into the shared result box, and both outcomes call notify to wake the waiter.
 */
package com.xx.reader.bookreader

import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.listener.CommonCallback
import kotlin.jvm.internal.Ref

class ChapterListBlockedCallback(
    lock: java.lang.Object,
    result: Ref.ObjectRef<List<ChapterInfo>>
) : CommonCallback<List<ChapterInfo>> {

    private val lock: java.lang.Object
    private val result: Ref.ObjectRef<List<ChapterInfo>>

    init {
        this.lock = lock
        this.result = result
    }

    override fun onSuccess(chapterList: List<ChapterInfo>?) {
        synchronized(lock) {
            result.element = chapterList
            lock.notify()
        }
    }

    override fun onFailed(code: Int, msg: String) {
        synchronized(lock) {
            // On failure result.element is not touched, so the waiter sees whatever value the box
            // held before it waited.
            lock.notify()
        }
    }

}
