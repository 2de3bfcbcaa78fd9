/*
 * Sends one SMS verification-code request on a worker thread and routes the server's reply.
 * YWLoginManager.sendPhoneCode builds the task with a main-looper Handler and submits it to the
 * pool. run copies the signed default parameters, adds the request fields and posts them, then
 * switches on nextAction. Value 11 opens a captcha whose CaptchaCallback runs the request again,
 * values 10 and 8 end in error -20012, and any other value posts a PhoneCodeResultTask to the
 * handler. The fields are public so that CaptchaCallback can rebuild the same request.
 */
package com.ixlefen.ywlogin.login;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import sdk.login.core.response.ResponseDispatcher;
import sdk.login.core.verify.captcha.CaptchaManager;

import com.ixlefen.ywlogin.Urls;
import com.ixlefen.ywlogin.mta.YWLoginMtaUtil;
import com.ixlefen.ywlogin.network.YWHttp;
import com.ixlefen.ywlogin.network.YWHttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PhoneCodeTask implements Runnable {
    public final YWLoginManager manager;
    public final String guid;
    public final String key;
    public final String phone;
    public final int type;
    public final String sessionKey;
    /**
     * On a first send code and sig are null; after a captcha pass they hold randStr and ticket.
     */
    public final String code;
    public final String sig;
    public final int needRegister;
    public final Handler handler;
    public final YWCallBack callback;
    public final Context context;

    public PhoneCodeTask(YWLoginManager manager, String guid, String key, String phone, int type, String sessionKey, String code, String sig, int needRegister, Handler handler, YWCallBack callback, Context context) {
        this.manager = manager;
        this.guid = guid;
        this.key = key;
        this.phone = phone;
        this.type = type;
        this.sessionKey = sessionKey;
        this.code = code;
        this.sig = sig;
        this.needRegister = needRegister;
        this.handler = handler;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        // getDefaultParameters hands back a fresh copy, so the puts below never touch the shared
        // defaults.
        ContentValues params = manager.getDefaultParameters();
        params.put("ywguid", guid);
        params.put("ywkey", key);

        try {
            params.put("phone", URLEncoder.encode(phone, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("type", type);

        // These three go in only when non-empty, so a first send (nulls from the public overloads)
        // leaves them all out. guid and key are always sent, even as empty strings.
        if (!TextUtils.isEmpty(sessionKey))
            params.put("sessionKey", sessionKey);
        if (!TextUtils.isEmpty(code))
            params.put("code", code);
        if (!TextUtils.isEmpty(sig))
            params.put("sig", sig);

        params.put("needRegister", needRegister);


        YWHttpResponse response = new YWHttp().post(Urls.sendPhoneCode(), params);

        // When checkResponse rejects the reply, this task only records the failure stat; it does
        // not call the callback itself.
        boolean isOk = ResponseDispatcher.checkResponse(response, handler, callback, true);
        if (isOk) {

            JSONObject jsonObject = response.getBusinessData();

            int nextAction = jsonObject.optInt("nextAction");
            // optInt yields 0 when nextAction is absent, which falls through to the success
            // branch.
            if (nextAction == 11) {

                // 触发风控，需要滑块验证后重新发送
                YWLoginMtaUtil.onTrigger("phone_login_action_tencentCaptcha", "1", "短信登录触发风控后进行滑块登录，触发");

                jsonObject.optString("imgSrc");
                // The session key from this reply, not the task's field, goes into CaptchaCallback
                // and is sent back on the retry.
                String sessionKey = jsonObject.optString("sessionKey");

                CaptchaManager.getInstance().showCaptcha(context, "YOUR_CAPTCHA_APP_ID",
                        new CaptchaCallback(this, sessionKey));

            } else if (nextAction == 10) {

                String msg = "@devuser: google 验证码国内不用处理，被墙的用不了";
                ResponseDispatcher.dispatchError(-20012, msg, handler, callback);
                YWLoginMtaUtil.onTrigger("phone_sms_send", "3", -20012, "发送短信验证码失败");

            } else if (nextAction == 8) {

                String msg = "@devuser: 图片验证码不用了";
                ResponseDispatcher.dispatchError(-20012, msg, handler, callback);

                YWLoginMtaUtil.onTrigger("phone_sms_send", "3", -20012, "发送短信验证码失败");

            } else {
                YWLoginMtaUtil.onTrigger("phone_sms_send", "2", "发送短信验证码成功");

                // Posting to the handler makes the success callback run on the main looper rather
                // than on this worker thread.
                handler.post(new PhoneCodeResultTask(this, jsonObject));
            }

        } else {
            YWLoginMtaUtil.onTrigger("phone_sms_send", "3", response.getBusinessCode(), "发送短信验证码失败");
        }
    }
}
