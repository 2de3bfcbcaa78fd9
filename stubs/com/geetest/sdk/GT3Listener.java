// Stand-in for Geetest GT3 captcha (com.geetest.sdk): not rebuilt; the captcha cannot be shown, so it closes with an error.
// Obfuscated names: h = onDialogReady, e = onButtonClick, i = onDialogResult, b = onFailed, d = onClosed,
// a = onStatistics, c = onReceiveCaptchaCode.
package com.geetest.sdk;

public abstract class GT3Listener {
    public void h(String duration) { }
    public void e() { }
    public void i(String result) { }
    public abstract void onSuccess(String result);
    public void b(GT3ErrorBean errorBean) { }
    public void d(int num) { }
    public void a(String result) { }
    public void c(int code) { }
}
