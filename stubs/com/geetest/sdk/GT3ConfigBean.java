// Stand-in for Geetest GT3 captcha (com.geetest.sdk): not rebuilt; the captcha cannot be shown, so it closes with an error.
// Obfuscated names: A = setPattern, x = setCanceledOnTouchOutside, z = setListener, w = setApi1Json.
package com.geetest.sdk;

import org.json.JSONObject;

public class GT3ConfigBean {
    private int pattern;
    private boolean canceledOnTouchOutside = true;
    private GT3Listener listener;
    private JSONObject api1Json;

    public void A(int pattern) { this.pattern = pattern; }
    public void x(boolean cancel) { canceledOnTouchOutside = cancel; }
    public void z(GT3Listener listener) { this.listener = listener; }
    public void w(JSONObject json) { api1Json = json; }

    public GT3Listener getListener() { return listener; }
}
