/*
 * Sends error and info lines to the shared Logger under the tag RVLogger, formatted as action, a
 * pipe, then the message.
 */
package com.qq.reader.rewardvote

import com.qq.reader.component.logger.Logger

internal object RVLogger {

    fun logError(action: String, msg: String) {
        Logger.e("RVLogger", "$action | $msg", true)
    }

    fun logInfo(action: String, msg: String) {
        Logger.i("RVLogger", "$action | $msg", true)
    }

}
