// Stand-in for Geetest GT3 captcha (com.geetest.sdk): not rebuilt; the captcha cannot be shown, so it closes with an error.
// Obfuscated names: i = init(config), k = startCustomFlow, g = getGeetest, j = showFailedDialog, f = destory.
package com.geetest.sdk;

import android.content.Context;

public class GT3GeetestUtils {
    private GT3ConfigBean config;

    public GT3GeetestUtils(Context context) { }

    public void i(GT3ConfigBean config) { this.config = config; }

    public void k() { fail(); }

    public void g() { fail(); }

    public void j() { }

    public void f() { config = null; }

    private void fail() {
        GT3Listener l = config == null ? null : config.getListener();
        if (l == null) return;
        l.b(new GT3ErrorBean("-1", "geetest captcha not available"));
        l.d(0);
    }
}
