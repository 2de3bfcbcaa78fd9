/*
 * The callback interface through which the sign-in SDK reports each outcome to the app, with one
 * method per result. The teenager screens, for example, subclass DefaultYWCallback and override
 * only onSuccess and onError to learn how a password call ended.
 */
package com.ixlefen.ywlogin.login;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.ixlefen.ywlogin.login.ImgValidateInterface;
import com.ixlefen.ywlogin.model.IOperatorLogin;
import com.ixlefen.ywlogin.model.IOperatorPreLogin;
import com.ixlefen.ywlogin.model.YWLoginSettingModel;
import com.ixlefen.ywlogin.model.YWLoginUserModel;
import com.ixlefen.ywlogin.model.YWRiskResponseModel;
import com.ixlefen.ywlogin.model.YWTeenagerAgeModel;
import com.ixlefen.ywlogin.model.YWTeenagerStatusModel;
import org.json.JSONArray;
import org.json.JSONObject;

/** Everything the sign-in SDK reports back; DefaultYWCallback does nothing for each. */
public interface YWCallBack {

    void onError(int code, String msg);

    void onSuccess(@NonNull JSONObject json);

    void onPhoneIsBind(boolean isBind);

    void onCheckUserSetPassword(int mode);

    void onOperatorPreLogin(@NonNull IOperatorPreLogin iOperatorPreLogin);

    void onPhoneCanAutoLogin(@NonNull IOperatorPreLogin iOperatorPreLogin);

    void onOperatorLogin(@NonNull IOperatorLogin iOperatorLogin);

    void onInitUserPassword();

    void onChangeLoginPhone();

    void onPhoneCodeLoginError(int code, String msg);

    /**
     * The captcha answer goes back through imgValidateCallback: onValidate with the code the user
     * typed, or onCancel.
     */
    void doValidate(ImgValidateInterface imgValidateCallback, String sms, String vccode);

    void onReSendEmail(final String type);

    void onSafePhoneBind();

    void onPhoneAutoBindCancel(int code, String msg);

    void onPhoneAutoLoginCancel(int code, String msg);

    void onPhoneAutoBind();

    /**
     * The model's toString prints only ywGuid, so logging the model leaves ywKey out.
     */
    void onPhoneAutoLogin(YWLoginUserModel model);

    void onQueryBindUserAuto(String account, @NonNull JSONArray users);

    void onQueryBindUserByPhone(String phone, @NonNull JSONArray users);

    void onSetting(YWLoginSettingModel ywLoginSettingModel);

    void onCheckAccount(boolean shouldInputPassword);

    void onPhoneCanAutoLogin();

    void onPhoneBind();

    void onSafePhoneBindAuto();

    void onSendSafePhoneCode(String msg, String limit);

    /**
     * PhoneCodeResultTask passes the "sessionKey" of the server data here, not a message, and
     * passes an empty string when that data is null.
     */
    void onSendPhoneCode(String msg);

    void onVerifyCodeLogin(String phoneNumber, String code);

    void onGetValidateCode(String phoneNumber, String area, boolean needImgValidate);

    void onAutoCheckLoginStatus(int autoMode, String username, JSONObject accountInfo);

    void onGetPhoneArea(JSONArray list);

    /**
     * model may be null; when it is present, its banId and sessionKey are the values
     * YWRiskRequestModel carries back with the answers.
     */
    void onRisk(@Nullable YWRiskResponseModel model);

    void onValidateSms(@NonNull YWRiskResponseModel model);

    void onSendSafePhoneCodeError(String message);

    void onSendSmsWithRisk();

    void onGetRelatedAccountList(@Nullable JSONObject account);

    void onInitSDK();

    void onPhoneAutoLoginUIStart(boolean hasAuthAccount);

    void openWebPage(String url);

    void onTeenageAge(YWTeenagerAgeModel ywTeenagerAgeModel);

    void onTeenagerStatus(YWTeenagerStatusModel model);
}
