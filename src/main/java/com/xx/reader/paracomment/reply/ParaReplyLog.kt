/*
 * Wraps Logger under the ParaReplyLog tag; logInfoPersist and logWarn pass an extra true flag that
 * logInfo leaves out.
 */
package com.xx.reader.paracomment.reply

import com.qq.reader.component.logger.Logger

import kotlin.jvm.JvmStatic

object ParaReplyLog {

    @JvmStatic
    fun logInfo(msg: String) {
        Logger.i("ParaReplyLog", msg)
    }

    @JvmStatic
    fun logInfoPersist(msg:String){
        Logger.i("ParaReplyLog", msg,true)
    }

    @JvmStatic
    fun logWarn(msg: String) {
        Logger.w("ParaReplyLog", msg, true)
    }
}
