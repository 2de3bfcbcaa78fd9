/*
 * Error-page info whose pageIndex is always 10001; constructor arguments pass straight to
 * ErrorPageInfoEx.
 */
package com.xx.reader.read.ui.buypage

import com.ixlefen.reader.framework.specialpage.ErrorPageInfoEx

class BuyPageInfoEx(timestamp: Long, errorCode: Int, message: String?, extra: Any?) :
    ErrorPageInfoEx(timestamp, errorCode, message, extra) {

    override val pageIndex: Int
        get() = 10001

}
