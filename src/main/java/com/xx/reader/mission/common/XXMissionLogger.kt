/*
 * Static wrapper that logs action and result pairs under one fixed tag, as debug or error;
 * @JvmStatic lets Java callers skip Companion.
 */
package com.xx.reader.mission.common

import com.qq.reader.component.logger.Logger

class XXMissionLogger {

    companion object {

        @JvmStatic
        fun logDebug( action: String?, result: String?){

            Logger.d("XXMissionLogger",  "action:${action}, result:${result}", true)

        }

        @JvmStatic
        fun logError( action: String?, result: String?){

            Logger.e("XXMissionLogger",  "action:${action}, result:${result}", true)

        }

    }

}
