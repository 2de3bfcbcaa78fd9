/*
 * Lets a waiting thread resume once a BookInfo fetch ends. Success stores data in result, and
 * failure leaves result untouched; both notify lock.
 */
package com.xx.reader.bookreader

import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.listener.CommonCallback
import kotlin.jvm.internal.Ref

class BookInfoBlockingCallback: CommonCallback<BookInfo> {
    /**
     * lock and result must be assigned before either callback fires, otherwise reading them
     * throws.
     */
    lateinit var lock: Object
    lateinit var result: Ref.ObjectRef<BookInfo?>

    override fun onSuccess(data: BookInfo?) {
        synchronized(lock) {
            result.element = data
            lock.notify()
        }
    }

    override fun onFailed(code: Int, msg: String) {
        synchronized(lock) {
            lock.notify()
        }
    }
}
