/*
 * Wraps a BookInfo callback and reports to the caller whether the book is in a free-limited period
 * right now. Failures are passed through unchanged with their code and message.
 */
package com.xx.reader.bookreader

import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.listener.CommonCallback
import com.ixlefen.baseutil.YWTimeUtil

/**
 * 判断书籍当前是否处于限免期
 */

class LimitFreeCallback(private val callback: CommonCallback<Boolean>?) :
    CommonCallback<BookInfo> {

    override fun onSuccess(info: BookInfo?) {
        // The result is true only when bookdiscount is 0 and the current time is before the parsed
        // discountEndtime. A null info gives false without parsing. For example, discount 0 with
        // an end time one hour ahead gives true, but once that hour has passed it gives false.
        val isLimitFree = info?.bookdiscount == 0 &&
                System.currentTimeMillis() < YWTimeUtil.parseDateTime(info.discountEndtime)
        callback?.onSuccess(isLimitFree)
    }

    override fun onFailed(code: Int, msg: String) {
        callback?.onFailed(code, msg)
    }

}
