/*
 * Interface for handing book info, a Handler and a weakly held reader to a read-page component.
 */
package com.xx.reader.read.ui.line

import android.os.Handler

import com.xx.reader.api.bean.BookInfo
import com.ixlefen.reader.framework.YWBookReader

import java.lang.ref.WeakReference

//设置上下文
interface IReadPageCtxSetter {
    fun setBookInfo(bookInfo: BookInfo?)

    fun setHandler(handler: Handler?)

    fun setBookReader(reader: WeakReference<YWBookReader>?)
}
