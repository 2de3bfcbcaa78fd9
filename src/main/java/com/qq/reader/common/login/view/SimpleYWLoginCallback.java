/*
 * Logs every login-library callback under a single tag and does nothing else, as an abstract base
 * for login callbacks. Each override writes one "login …" line through Logger and calls no other
 * code. A subclass overrides only the events it needs and inherits logging for the rest. Some
 * overrides log only the event name and ignore their arguments, such as onOperatorLogin,
 * onOperatorPreLogin and the no-argument onPhoneCanAutoLogin.
 */
package com.qq.reader.common.login.view;

import androidx.annotation.NonNull;

import com.qq.reader.component.logger.Logger;
import com.ixlefen.ywlogin.login.ImgValidateInterface;
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback;
import com.ixlefen.ywlogin.model.IOperatorLogin;
import com.ixlefen.ywlogin.model.IOperatorPreLogin;
import com.ixlefen.ywlogin.model.YWLoginSettingModel;
import com.ixlefen.ywlogin.model.YWLoginUserModel;
import com.ixlefen.ywlogin.model.YWTeenagerStatusModel;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SimpleYWLoginCallback extends DefaultYWCallback {
    /**
     * One tag for every callback, so the whole login flow can be filtered in the log as a single
     * stream.
     */
    private static final String TAG = "SimpleYWLoginCallback";

    @Override
    public void doValidate(ImgValidateInterface imgValidateInterface, String url, String type) {
        // The imgValidateInterface argument is ignored. A subclass that must answer an image
        // validation has to override this method.
        Logger.i(TAG, "login doValidate " + url + " " + type);
    }

    @Override
    public void onAutoCheckLoginStatus(int code, String status, JSONObject data) {
        Logger.i(TAG, "login onAutoCheckLoginStatus " + code + status + " " + data);
    }

    @Override
    public void onCheckAccount(boolean success) {
        Logger.i(TAG, "login onCheckAccount " + success);
    }

    @Override
    public void onError(int code, String msg) {
        Logger.i(TAG, "login onError " + code + " " + msg);
    }

    @Override
    public void onGetPhoneArea(JSONArray array) {
        Logger.i(TAG, "login onGetPhoneArea " + array);
    }

    @Override
    public void onGetValidateCode(String code, String msg, boolean success) {
        Logger.i(TAG, "login onGetValidateCode " + code + " " + msg + success);
    }

    @Override
    public void onOperatorLogin(@NonNull IOperatorLogin operatorLogin) {
        // Only the event name is logged; the operatorLogin object is not printed.
        Logger.i(TAG, "login onOperatorLogin ");
    }

    @Override
    public void onOperatorPreLogin(@NonNull IOperatorPreLogin operatorPreLogin) {
        Logger.i(TAG, "login onOperatorPreLogin ");
    }

    @Override
    public void onPhoneAutoBind() {
        Logger.i(TAG, "login onPhoneAutoBind ");
    }

    @Override
    public void onPhoneAutoBindCancel(int code, String msg) {
        Logger.i(TAG, "login onPhoneAutoBindCancel " + code + "  " + msg);
    }

    @Override
    public void onPhoneAutoLogin(YWLoginUserModel data) {
        Logger.i(TAG, "login onPhoneAutoLogin " + data);
    }

    @Override
    public void onPhoneAutoLoginCancel(int code, String msg) {
        Logger.i(TAG, "login onPhoneAutoLoginCancel " + code + "  " + msg);
    }

    @Override
    public void onPhoneBind() {
        Logger.i(TAG, "login onPhoneCanAutoLogin ");
    }

    @Override
    public void onPhoneCanAutoLogin(@NonNull IOperatorPreLogin operatorPreLogin) {
        Logger.i(TAG, "login onPhoneCanAutoLogin " + operatorPreLogin);
    }

    @Override
    public void onPhoneIsBind(boolean isBind) {
        Logger.i(TAG, "login onPhoneIsBind " + isBind);
    }

    @Override
    public void onReSendEmail(String msg) {
        Logger.i(TAG, "login onGetPhoneArea " + msg);
    }

    @Override
    public void onSendPhoneCode(String msg) {
        Logger.i(TAG, "login onSendPhoneCode " + msg);
    }

    @Override
    public void onSetting(YWLoginSettingModel data) {
        Logger.i(TAG, "login onSetting " + data);
    }

    @Override
    public void onSuccess(JSONObject data) {
        // data.toString() is called directly, so a null data throws NullPointerException here
        // instead of logging "null".
        Logger.i(TAG, "login success " + data.toString());
    }

    @Override
    public void onTeenagerStatus(YWTeenagerStatusModel data) {
        // A null data throws here for the same reason as in onSuccess.
        Logger.i(TAG, "login onTeenagerStatus " + data.toString());
    }

    @Override
    public void onVerifyCodeLogin(String email, String serialNo) {
        Logger.i(TAG, "login onVerifyCodeLogin " + email + " " + serialNo);
    }

    @Override
    public void openWebPage(String url) {
        Logger.i(TAG, "login openWebPage " + url);
    }

    /**
     * This no-argument overload is separate from the one taking IOperatorPreLogin. Overriding one
     * leaves the other logging only.
     */
    @Override
    public void onPhoneCanAutoLogin() {
        Logger.i(TAG, "login onPhoneCanAutoLogin ");
    }
}
