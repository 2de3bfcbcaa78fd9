/*
 * A single static helper shows the Tencent captcha dialog, reports a dialog dismissal as onCancel
 * and maps each verify result by its "ret" code to onVerifySuccess or onError.
 */
package com.xx.reader.captcha;

import android.content.Context;

import com.qq.reader.component.logger.Logger;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentCaptchaUtils {

    /**
     * With a null context the helper returns without showing anything or calling the callback.
     */
    public static void showCaptcha(Context context, String appid, final Callback callback) {
        if(context == null){
            Logger.d("CaptchaUtils", "doTencentCaptcha context is null",true);
            return;
        }
        TCaptchaDialog dialog = new TCaptchaDialog(context, true, dialogInterface -> {
            Logger.d("CaptchaUtils", "用户取消腾讯滑块验证");
            if (callback != null) {
                callback.onCancel();
            }
        }, appid, new TCaptchaVerifyListener() {

            @Override
            public void onVerifyCallback(JSONObject jsonObject) throws JSONException {
                if (callback == null) {
                    return;
                }
                // A missing "ret" defaults to -1, which falls into the final branch as onError(-1,
                // "未知").
                int ret = jsonObject.optInt("ret", -1);
                if(ret == 0){
                    // 验证成功
                    String ticket = jsonObject.optString("ticket");
                    String randStr = jsonObject.optString("randstr");
                    callback.onVerifySuccess(ticket, randStr);
                    Logger.d("CaptchaUtils", "腾讯滑块验证成功");
                }else if(ret == -1001) {
                    callback.onError(ret, jsonObject.optString("info"));
                    Logger.d("CaptchaUtils", "腾讯滑块验证失败");
                } else {
                    // Every other code, including the -1 default, reaches onError rather than
                    // onCancel.
                    callback.onError(ret, "未知");
                    Logger.d("CaptchaUtils", "用户取消腾讯滑块验证");
                }
            }
        },null);
        dialog.show();
    }

    /**
     * A JSONException from onVerifySuccess propagates out of onVerifyCallback to the SDK.
     */
    public interface Callback{
        void onCancel();
        void onError(int errorCode, String errorMsg);
        void onVerifySuccess(String tiket, String randomStr) throws JSONException;
    }

}
