// Stand-in for Tencent captcha (com.tencent.captchasdk): not rebuilt; the captcha cannot be shown, so show() cancels it.
package com.tencent.captchasdk;

import android.content.Context;
import android.content.DialogInterface;

public class TCaptchaDialog {
    private final DialogInterface.OnCancelListener cancelListener;

    public TCaptchaDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                          String appId, TCaptchaVerifyListener listener, String businessParams) {
        this.cancelListener = cancelListener;
    }

    public void show() {
        if (cancelListener != null) cancelListener.onCancel(null);
    }
}
