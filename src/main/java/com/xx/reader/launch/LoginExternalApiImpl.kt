/*
 * Adapts the login component's ExternalApi to TrailModeHandler. startTrailMode shows the trail
 * dialog and passes its boolean result on to the caller's callback. isTrailMode reads the state
 * straight from TrailModeHandler.
 */
package com.xx.reader.launch

import android.content.Context
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.ExternalApi
import com.xx.reader.app.TrailModeHandler

class LoginExternalApiImpl:ExternalApi{
    private val TAG = "LoginExternalApiImpl"

    override fun startTrailMode(context: Context?, callback: ExternalApi.TrailModeCallback?) {
        // A null context or callback is logged, and the method returns without ever calling back.
        if(context == null || callback == null) {
            Logger.e(TAG,"[showTrailModeDialog]",true)
            return
        }
        TrailModeHandler.showTrailDialogA(context,object : TrailModeHandler.Callback{
            override fun onResult(result: Boolean) {
                callback.onResult(result)
            }
        })

    }

    override fun isTrailMode(): Boolean {
        return TrailModeHandler.isTrailMode()
    }

}
