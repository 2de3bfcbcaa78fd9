// Stand-in for Tencent captcha (com.tencent.captchasdk): not rebuilt; the captcha cannot be shown, so show() cancels it.
package com.tencent.captchasdk;

public class TCaptchaDeviceUtils {
    private static float sInitDensity;

    public static void setInitDensity(float density) { sInitDensity = density; }
}
