/*
 * Resumes an SMS code request after the server asks for a slider captcha. PhoneCodeTask creates
 * one instance per challenge and gives it the original task and the session key from that reply. A
 * pass sends the same request again with the captcha results. An error or a cancel is reported to
 * the task's callback through its main-thread handler, and every outcome logs a stat event.
 */
package com.ixlefen.ywlogin.login;

import sdk.login.core.response.ResponseDispatcher;
import sdk.login.core.verify.captcha.CaptchaManager;

import com.ixlefen.ywlogin.mta.YWLoginMtaUtil;

public class CaptchaCallback implements CaptchaManager.CaptchaListener {

    public final PhoneCodeTask task;
    public final String sessionKey;

    public CaptchaCallback(PhoneCodeTask task, String sessionKey) {
        this.task = task;
        this.sessionKey = sessionKey;
    }

    @Override
    public void onVerified(String ticket, String randStr) {
        // The resend reuses the task's fields but puts randStr in the code slot and ticket in the
        // sig slot, so PhoneCodeTask sends them as "code" and "sig" next to this sessionKey. It
        // runs as a new worker task, and another nextAction 11 reply would open the captcha again.
        YWLoginManager manager = YWLoginManager.getInstance();
        manager.sendPhoneCode(task.context, task.guid, task.key, task.phone, task.type, sessionKey, randStr,
                ticket, task.needRegister, task.callback);

        YWLoginMtaUtil.onTrigger("phone_login_action_tencentCaptcha", "2", "短信登录触发风控后进行滑块登录，成功");

    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        ResponseDispatcher.dispatchError(errorCode, errorMsg, task.handler, task.callback);
        YWLoginMtaUtil.onTrigger("phone_sms_send", "3", errorCode, "发送短信验证码失败");

        YWLoginMtaUtil.onTrigger("phone_login_action_tencentCaptcha", "3", errorCode, "短信登录触发风控后进行滑块登录，失败");
    }

    @Override
    public void onCancel() {
        // A cancel is reported as error -20013 through the same dispatcher path used for server
        // errors, and it is also counted as a failed SMS send.
        ResponseDispatcher.dispatchError(-20013, "取消滑块验证码", task.handler, task.callback);
        YWLoginMtaUtil.onTrigger("phone_sms_send", "3", -20013, "发送短信验证码失败");

        YWLoginMtaUtil.onTrigger("phone_login_action_tencentCaptcha", "4", "短信登录触发风控后进行滑块登录，取消");
    }
}
