/*
 * Writes push-related debug and error logs under the PushLogger tag as "action:…, result:…", where
 * a null argument prints as null.
 */
package com.qq.reader.common.push.common

import com.qq.reader.component.logger.Logger

class YWPushLogger {

    companion object{
        @JvmStatic
        fun logDebug(action: String?,result:String?) {
            Logger.d("PushLogger", "action:$action, result:$result",true);
        }
        @JvmStatic
        fun logError(action: String?,result: String?) {
            Logger.e("PushLogger", "action:$action, result:$result",true);
        }
    }
}
