/*
 * Posts the game id, platform id, package name and time to the keystore-verification endpoint. The
 * MD5 value is not sent as a parameter; it only feeds the sign that Utils.getKeyStoreSign computes
 * from it and the time. The reply reaches the caller's ResultErrorCallback through a
 * NetResultCallback.
 */
package com.yw.game.sdk.login.util.task;

import android.app.Activity;

import com.yw.game.sdk.login.util.ApiConfig;
import com.yw.game.sdk.login.util.Utils;
import com.yw.game.sdk.login.util.network.Http;
import com.yw.game.sdk.login.util.network.NetResultCallback;
import com.yw.game.sdk.login.util.network.ResultErrorCallback;

public class VerifyKeyStoreMd5Task extends Http {

    public VerifyKeyStoreMd5Task(Activity activity, String gameid, int platfrom_id, String package_name, String mMd5, String time, ResultErrorCallback callback) {
        super(new Builder().context(activity.getApplicationContext())
                .url(ApiConfig.VERIFY_KEYSTORE_MD5_URL)
                .addParam("gameid", gameid)
                .addParam("platformid", String.valueOf(platfrom_id))
                .addParam("packagename", package_name)
                .addParam("time", time)
                .addParam("sign", Utils.getKeyStoreSign(time, mMd5))
                .post()
                .callback(new NetResultCallback(callback)));
    }
}
