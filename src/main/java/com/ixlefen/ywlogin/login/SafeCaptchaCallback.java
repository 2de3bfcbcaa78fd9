/*
 * Handles the slider captcha that SafePhoneCallback shows for a safe-phone code request. A pass
 * resends the request with the captcha ticket and randStr, but hands the caller's own callback
 * rather than the wrapper, so a second captcha demand is not caught here. An error, or a cancel as
 * code -20013, goes to the caller's callback through the wrapper's main-thread handler.
 */
package com.ixlefen.ywlogin.login;

import sdk.login.core.response.ResponseDispatcher;
import sdk.login.core.verify.captcha.CaptchaManager;

public class SafeCaptchaCallback implements CaptchaManager.CaptchaListener {
    public final SafePhoneCallback phoneCallback;

    public SafeCaptchaCallback(SafePhoneCallback phoneCallback) {
        this.phoneCallback = phoneCallback;
    }

    @Override
    public void onVerified(String ticket, String randStr) {
        phoneCallback.manager.sendSafePhoneCode(phoneCallback.guid, phoneCallback.key, phoneCallback.phone, phoneCallback.country,
                ticket, randStr, phoneCallback.callback);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        ResponseDispatcher.dispatchError(errorCode, errorMsg, phoneCallback.handler, phoneCallback.callback);
    }

    @Override
    public void onCancel() {
        ResponseDispatcher.dispatchError(-20013, "取消滑块验证码", phoneCallback.handler, phoneCallback.callback);
    }
}
