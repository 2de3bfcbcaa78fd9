/*
 * Wraps the caller's callback for one safe-phone code request and keeps that request's inputs so
 * it can be repeated. YWLoginManager.sendSafePhoneCode gives it to the dispatcher; errors and the
 * sent-code result are forwarded to the wrapped callback. When the reply asks for a captcha, one
 * is opened on the stored activity with a SafeCaptchaCallback, which resends using these stored
 * fields.
 */
package com.ixlefen.ywlogin.login;

import android.app.Activity;
import android.os.Handler;

import sdk.login.core.verify.captcha.CaptchaManager;

import com.ixlefen.ywlogin.callbacks.DefaultYWCallback;

/**
 * 安全手机绑定，安全验证回调
 */
public class SafePhoneCallback extends DefaultYWCallback {
    public final YWLoginManager manager;
    public final DefaultYWCallback callback;
    public final Activity activity;
    public final Handler handler;
    public final String guid;
    public final String key;
    public final String phone;
    public final String country;

    public SafePhoneCallback(YWLoginManager manager, DefaultYWCallback callback, Activity activity, Handler handler,
                             String guid, String key, String phone, String country) {
        this.manager = manager;
        this.callback = callback;
        this.activity = activity;
        this.handler = handler;
        this.guid = guid;
        this.key = key;
        this.phone = phone;
        this.country = country;
    }

    @Override
    public void onError(int resultCode, String msg) {
        super.onError(resultCode, msg);
        callback.onError(resultCode, msg);
    }

    @Override
    public void onSendSafePhoneCode(String sessionId, String sessionKey) {
        callback.onSendSafePhoneCode(sessionId, sessionKey);
    }

    @Override
    public void onSendSafePhoneCodeError(String appId) {
        super.onSendSafePhoneCodeError(appId);
        // The captcha app id is whatever the dispatcher passes to this method, not a fixed value
        // as in PhoneCodeTask.
        CaptchaManager.getInstance().showCaptcha(activity, appId, new SafeCaptchaCallback(this));
    }
}
