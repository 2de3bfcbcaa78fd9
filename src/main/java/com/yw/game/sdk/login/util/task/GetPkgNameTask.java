/*
 * Builds a POST request to the package-name endpoint carrying the game id, the time and a sign
 * made from that time by Utils.getTimeSign. The reply reaches the caller's ResultErrorCallback
 * through a NetResultCallback wrapper, and the request is bound to the application context rather
 * than the activity.
 */
package com.yw.game.sdk.login.util.task;

import android.app.Activity;

import com.yw.game.sdk.login.util.ApiConfig;
import com.yw.game.sdk.login.util.Utils;
import com.yw.game.sdk.login.util.network.Http;
import com.yw.game.sdk.login.util.network.NetResultCallback;
import com.yw.game.sdk.login.util.network.ResultErrorCallback;

public class GetPkgNameTask extends Http {

    public GetPkgNameTask(Activity activity, String gameid, String time, ResultErrorCallback callback) {
        super(new Builder().url(ApiConfig.GET_PKG_NAME_URL)
                .addParam("gameid", gameid)
                .addParam("time", time)
                .addParam("sign", Utils.getTimeSign(time))
                .post()
                .context(activity.getApplicationContext())
                .callback(new NetResultCallback(callback)));
    }

}
