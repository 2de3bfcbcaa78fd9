/*
 * Adapts the reader framework's ILog interface to the app's Logger, sending each level to the
 * matching Logger call.
 */
package com.xx.reader.read.internal.log

import com.qq.reader.component.logger.Logger
import com.ixlefen.reader.framework.utils.log.ILog

/**
 * @description 阅读器框架的日志适配
 *
 */
internal class LogImpl : ILog {
    /**
     * Passes only the throwable's toString text, its class name and message, to Logger.e.
     */
    override fun exception(tag: String, throwable: Throwable) {
        Logger.e(tag, throwable.toString())
    }

    override fun d(tag: String, msg: String) {
        Logger.d(tag, msg, true)
    }

    override fun e(tag: String, msg: String) {
        Logger.e(tag, msg, true)
    }

    override fun i(tag: String, msg: String) {
        Logger.i(tag, msg, true)
    }

    override fun w(tag: String, msg: String) {
        Logger.w(tag, msg, true)
    }

}
