/*
 * Passes debug messages to the shared Logger under the fixed tag "MantleAdLogger".
 */
package com.qq.reader.module.feed.ad

import com.qq.reader.component.logger.Logger

public object MantleAdLogger {
    @JvmStatic
    public fun logDebug(message: String) {
        Logger.d("MantleAdLogger", message)
    }
}
