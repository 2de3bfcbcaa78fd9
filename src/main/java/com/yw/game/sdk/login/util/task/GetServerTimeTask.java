/*
 * Sends a POST with no parameters to the server-time endpoint using the application context. The
 * result reaches the caller's ResultErrorCallback through a NetResultCallback wrapper.
 */
package com.yw.game.sdk.login.util.task;

import android.app.Activity;

import com.yw.game.sdk.login.util.ApiConfig;
import com.yw.game.sdk.login.util.network.Http;
import com.yw.game.sdk.login.util.network.NetResultCallback;
import com.yw.game.sdk.login.util.network.ResultErrorCallback;

public class GetServerTimeTask extends Http{

    public GetServerTimeTask(Activity activity, ResultErrorCallback callback) {
        super(new Builder().url(ApiConfig.GET_SERVER_TIME_URL)
                .post()
                .context(activity.getApplicationContext())
                .callback(new NetResultCallback(callback)));
    }
}
