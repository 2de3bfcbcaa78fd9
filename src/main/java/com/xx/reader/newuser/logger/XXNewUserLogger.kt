/*
 * Wraps the shared Logger in static helpers that Java code can call. logDebug and logError format
 * an action and a result under one fixed tag. debug, info and error pass the caller's own tag and
 * message straight through.
 */
package com.xx.reader.newuser.logger

import com.qq.reader.component.logger.Logger

/**
 * 新用户中心的Logger，提供快捷打印日志
 */
class XXNewUserLogger {
    companion object {
        @JvmStatic
        fun logDebug(action:String?, result: String?) {
            // If action or result is null, it prints as the word null inside the message.
            Logger.d("XXNewUserLogger", "action:${action}, result:${result}", true)
        }
        @JvmStatic
        fun logError(action:String?, result: String?) {
            Logger.e("XXNewUserLogger", "action:${action}, result:${result}", true)
        }
        @JvmStatic
        fun debug(tag: String?, msg: String?) {
            Logger.d(tag, msg, true)
        }
        @JvmStatic
        fun info(tag: String?, msg: String?) {
            Logger.i(tag, msg, true)
        }
        @JvmStatic
        fun error(tag: String?, msg: String?) {
            Logger.e(tag, msg, true)
        }
    }
}
