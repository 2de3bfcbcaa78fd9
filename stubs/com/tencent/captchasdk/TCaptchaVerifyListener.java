// Stand-in for Tencent captcha (com.tencent.captchasdk): not rebuilt; the captcha cannot be shown, so show() cancels it.
package com.tencent.captchasdk;

import org.json.JSONException;
import org.json.JSONObject;

public interface TCaptchaVerifyListener {
    void onVerifyCallback(JSONObject result) throws JSONException;
}
