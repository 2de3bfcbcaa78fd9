// Stand-in for Geetest OneLogin (one-tap phone sign-in, com.geetest.onelogin): not rebuilt; every request answers that sign-in is not available.
package com.geetest.onelogin.listener;

import org.json.JSONObject;

public abstract class AbstractOneLoginListener {
    public abstract void onResult(JSONObject jsonObject);
}
