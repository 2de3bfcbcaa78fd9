// Stand-in for Geetest OneLogin (one-tap phone sign-in, com.geetest.onelogin): not rebuilt; every request answers that sign-in is not available.
package com.geetest.onelogin;

import android.content.Context;

import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OneLoginHelper {
    private static final OneLoginHelper sInstance = new OneLoginHelper();

    public static OneLoginHelper with() { return sInstance; }

    public OneLoginHelper setLogEnable(boolean enable, String tag) { return this; }
    public OneLoginHelper init(Context context, String appId) { return this; }
    public void deletePreResultCache() { }
    public boolean isPreGetTokenResultValidate() { return false; }

    /** Network facts the caller reads; without an operator SDK no operator is known. */
    public JSONObject getCurrentNetworkInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("operatorType", "");
            json.put("networkType", "");
        } catch (JSONException ignored) {
        }
        return json;
    }

    public void preGetToken(String appId, AbstractOneLoginListener listener) { if (listener != null) listener.onResult(failure()); }
    public void requestToken(AbstractOneLoginListener listener) { if (listener != null) listener.onResult(failure()); }

    private static JSONObject failure() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", 500);
            json.put("errorCode", "-20200");
            json.put("msg", "one-login not available");
        } catch (JSONException ignored) {
        }
        return json;
    }
}
