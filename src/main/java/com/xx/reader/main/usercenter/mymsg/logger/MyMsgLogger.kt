/*
 * Thin static wrappers over Logger for the message screens: logAction writes one error-level line
 * tagged MyMsgLogger, and w passes a warning through unchanged.
 */
package com.xx.reader.main.usercenter.mymsg.logger

import com.qq.reader.component.logger.Logger

class MyMsgLogger {
    companion object {
        @JvmStatic
        fun logAction(action: String?, result: String?) {
            Logger.e("MyMsgLogger", "action:$action, result:$result", true)
        }

        @JvmStatic
        fun w(tag: String?, msg: String?) {
            Logger.w(tag, msg)
        }
    }
}
