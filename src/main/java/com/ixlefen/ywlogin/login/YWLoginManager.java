/*
 * Singleton that keeps the common request parameters and device identifiers and issues every
 * login-related call to the backend. Nearly every public method checks cheap preconditions on the
 * caller's thread, then submits a Runnable to YWThreadPool. That Runnable takes a signed copy from
 * getDefaultParameters, adds its own fields, posts through YWHttp, and hands the response and a
 * main-looper Handler to ResponseDispatcher. setDefaultParameters is expected first, because it
 * stores the Application used for preferences and the map every request starts from. When that map
 * lacks an appid, a getter registered through registerParameter is asked to refill it. Device
 * identifiers are kept out of the map and appear only inside encrypted signatures.
 */
package com.ixlefen.ywlogin.login;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import sdk.login.core.LoginPreferences;
import sdk.login.core.PasswordEncryptor;
import sdk.login.core.SignatureEncryptor;
import sdk.login.core.response.ResponseDispatcher;

import com.tencent.qmethod.pandoraex.monitor.NetworkMonitor;
import com.ixlefen.logreporter.YWLogReporter;
import com.ixlefen.ywlogin.Urls;
import com.ixlefen.ywlogin.YWLoginCache;
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback;
import com.ixlefen.ywlogin.model.YWLoginSettingModel;
import com.ixlefen.ywlogin.model.YWRiskRequestModel;
import com.ixlefen.ywlogin.mta.YWLoginMtaUtil;
import com.ixlefen.ywlogin.network.YWHttp;
import com.ixlefen.ywlogin.network.YWHttpResponse;
import com.ixlefen.ywlogin.network.YWThreadPool;
import com.ixlefen.ywlogin.verify.VerifyCallBackListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 登录SDK的鉴权管理者
 */
public class YWLoginManager
{

    /**
     * Sent as "returnurl" by getDefaultParameters, getPublicParms and commonParamsForTeenMode, and
     * returned by getReturnUrl.
     */
    public static final String RETURN_URL = "http://www.reader.example";

    /**
     * Sent as "referer" with every request built from getDefaultParameters.
     */
    public static final String REFERER = "http://android.reader.example";

    /**
     * 上次自动登录时间的存储key
     */
    public static final String LAST_AUTO_LOGIN_TIME = "LastAutoLoginTime";

    /**
     * Shared base for every request. saveParameters replaces it as a whole, resetParameter changes
     * single keys, and getDefaultParameters copies it under the instance lock. After
     * saveParameters it no longer holds imei, qimei or qimei36.
     */
    public ContentValues mDefaultParameters = new ContentValues();

    /**
     * Starts as true; in this class it is only read and written through isSimplified and
     * setSimplified.
     */
    private boolean isSimplified = true;

    /**
     * Only stored and returned by the accessors in this class.
     */
    private ParamsSignCallback mSignCallback;
    /**
     * Application set by setDefaultParameters and used for LoginPreferences reads and writes; it
     * stays null until that call.
     */
    private Application mContext;
    private int mType;
    private String mPhone;

    /**
     * 参与签名计算的设备标识
     */
    private String imei;
    private String qimei;
    private String qimei36;

    /**
     * These fields are null until saveParameters runs, and string concatenation then writes "null"
     * into the signature plaintext, for example "null|null|1700000000|null".
     */
    private String getIm() {
        return imei;
    }

    private String getQim() {
        return qimei;
    }

    /**
     * Unlike the imei and qimei getters, this one is public.
     */
    public String getQim36() {
        return qimei36;
    }

    /**
     * LESS_TIME is returned when the renewal interval has not passed yet, and ALK_NULL when no
     * auto-login session key is stored.
     */
    public static final int ERROR_CODE_AUTO_LOGIN_LESS_TIME = 50000;
    public static final int ERROR_CODE_AUTO_LOGIN_ALK_NULL = 50001;
    public static final int ERROR_CODE_AUTO_LOGIN_ALK_AVAIABLE = 50002;

    /**
     * 业务层参数提供方
     */
    @Nullable
    private IParameterGetter parameterGetter;

    /**
     * 参数为空时，从参数提供方刷新参数
     */
    private void refreshParameters() {
        // An empty "appid" is the marker for missing defaults. The first report fires each time
        // that marker is hit, even when no getter is registered.
        if (mDefaultParameters == null || TextUtils.isEmpty(mDefaultParameters.getAsString("appid"))) {

            YWLogReporter.report("YWLoginSDK", "2.4.4", "parameters_refresh", "1");

            // With no getter registered the current map, possibly null, is left as it is and later
            // calls try again.
            if (parameterGetter == null) {
                return;
            }
            // A null result saves nothing, so the next call asks the getter again.
            ContentValues parameter = parameterGetter.getParameter();
            if (parameter != null) {
                // Blank device ids are dropped first, so saveParameters records each missing one
                // as an empty string.
                if (TextUtils.isEmpty(parameter.getAsString("imei"))) {
                    parameter.remove("imei");
                }
                if (TextUtils.isEmpty(parameter.getAsString("qimei"))) {
                    parameter.remove("qimei");
                }
                if (TextUtils.isEmpty(parameter.getAsString("qimei36"))) {
                    parameter.remove("qimei36");
                }
                saveParameters(parameter);
                YWLogReporter.report("YWLoginSDK", "2.4.4", "parameters_refresh", "2");
            }
        }
    }

    /**
     * Only SingletonHolder constructs the instance.
     */
    private YWLoginManager() {
    }

    /**
     * A null argument is ignored and the old defaults stay. Otherwise the three device ids are
     * moved into fields and removed from the caller's own map, and that same map object is adopted
     * as the defaults, so later changes the caller makes to it reach every request.
     */
    private void saveParameters(ContentValues parameters) {
        if (parameters != null) {
            imei = parameters.get("imei") != null ? parameters.get("imei").toString() : "";
            qimei = parameters.get("qimei") != null ? parameters.get("qimei").toString() : "";
            qimei36 = parameters.get("qimei36") != null ? parameters.get("qimei36").toString() : "";
            parameters.remove("imei");
            parameters.remove("qimei");
            parameters.remove("qimei36");
            mDefaultParameters = parameters;
        }
    }

    /**
     * 发送手机验证码，结果通过主线程Handler回调
     */
    final void sendPhoneCode(final Context context, final String guid, final String key,
                             final String phone, final int type, final String sessionKey, final String code,
                             final String sig, final int needRegister, final YWCallBack callback) {

        // Package-private entry used by both public overloads and by CaptchaCallback's retry. The
        // main-looper Handler lets PhoneCodeTask deliver results on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new PhoneCodeTask(this, guid, key, phone, type, sessionKey, code, sig,
                needRegister, handler, callback, context);
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * Ticket and randstr are always sent, empty on a first attempt and filled on the retry from
     * SafeCaptchaCallback. handleSendSafePhoneCode drives the SafePhoneCallback wrapper with the
     * reply.
     */
    final void sendSafePhoneCode(final String guid, final String key,
                                 final String phone, final String country, final String ticket, final String randstr, final DefaultYWCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                params.put("ywguid", guid);
                params.put("ywkey", key);
                params.put("mobile_phone_number", phone);
                params.put("country", country);
                params.put("ticket", ticket);
                params.put("randstr", randstr);
                YWHttpResponse response = new YWHttp().post(Urls.sendSafePhoneCode(), params);
                ResponseDispatcher.handleSendSafePhoneCode(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * The getter is consulted only by refreshParameters when appid is missing; passing null turns
     * refilling off.
     */
    public void registerParameter(@Nullable IParameterGetter getter) {
        parameterGetter = getter;
    }

    public static YWLoginManager getInstance() {
        return YWLoginManager.SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, and class initialisation in
     * the JVM runs once even when several threads race.
     */
    public static final class SingletonHolder {
        public static final YWLoginManager INSTANCE = new YWLoginManager();
    }

    /**
     * 注册
     *
     * @param userName 注册用户的用户名
     * @param userType 注册用户的用户类型
     * @param pwd 注册用户的登录密码
     * @param phoneCode 短信验证码，为空时不传
     * @param phoneKey 手机验证返回的phoneKey值，为空时不传
     * @param sessionKey sessionKey
     * @param graphCode 图片验证码，为空时不传
     * @param callback 回调，成功或失败
     */
    public void register(final String userName, final int userType, final String pwd, final String phoneCode,
                         final String phoneKey, final String sessionKey, final String graphCode, final YWCallBack callback) {

        // Account and password are URL-encoded, and the password is encrypted first. Phone code,
        // phone key and graph code are left out when empty. "sessionkey" is always put, even as
        // null.
        Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                try {
                    params.put("account", URLEncoder.encode(userName, "utf-8"));
                    params.put("password", URLEncoder.encode(PasswordEncryptor.encrypt(pwd), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params.put("accounttype", userType);

                if (!TextUtils.isEmpty(phoneCode))
                    params.put("phonecode", phoneCode);

                if (!TextUtils.isEmpty(phoneKey))
                    params.put("phonekey", phoneKey);

                params.put("sessionkey", sessionKey);

                if (!TextUtils.isEmpty(graphCode))
                    params.put("validatecode", graphCode);

                YWHttpResponse response = new YWHttp().post(Urls.register(), params);
                ResponseDispatcher.handleRegister(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 密码登录
     *
     * @param activity activity
     * @param userName 用户名
     * @param pwd 用户密码
     * @param callback 回调，成功或失败
     */
    public void pwdLogin(final Activity activity, final String userName, final String pwd, final YWCallBack callback) {
        // Empty input is rejected synchronously on the caller's thread with -20001, and no request
        // is made.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
            if (callback != null) {
                callback.onError(-20001, "user name or password is empty");
            }
            return;
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                try {
                    params.put("username", URLEncoder.encode(userName, "utf-8"));
                    params.put("password", URLEncoder.encode(PasswordEncryptor.encrypt(pwd), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // START_TYPE is a shared static, so the latest login or send-code call decides the
                // value other stat events see.
                YWLoginMtaUtil.START_TYPE = YWLoginMtaUtil.StartType.PWD_LOGIN;
                YWHttpResponse response = new YWHttp().post(Urls.pwdLogin(), params);

                // The dispatcher receives the plain user name and password and the activity, not
                // the encoded values.
                ResponseDispatcher.handleAccountLogin(activity, userName, pwd, response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }


    /**
     * 根据手机号码+类型发送验证码
     *
     * @param context      上下文
     * @param phone        手机号
     * @param type         查询AccountType类型
     * @param needRegister needRegister
     * @param callback     回调，成功或失败
     */

    public void sendPhoneCode(final Context context, final String phone,
                              final int type, final int needRegister, final YWCallBack callback) {

        // Marks the start type and the reach event, then sends with empty guid and key, which are
        // still transmitted as empty strings, and nulls for sessionKey, code and sig, which
        // PhoneCodeTask leaves out.
        YWLoginMtaUtil.START_TYPE = YWLoginMtaUtil.StartType.SEND_PHONE_CODE;
        YWLoginMtaUtil.onTrigger("phone_sms_send", "1", "发送短信验证码触达");

        sendPhoneCode(context, "", "", phone, type, null, null, null, needRegister, callback);
    }

    /**
     * 根据手机号码+类型发送验证码 （比上面多了ywguid、ywkey参数）
     * 结果通过主线程Handler回调
     *
     * @param context      上下文
     * @param phone        手机号
     * @param type         查询AccountType类型
     * @param needRegister needRegister
     * @param callback     回调，成功或失败
     */

    public void sendPhoneCode(final Context context, final String guid, final String key,
                              final String phone, final int type, final int needRegister, final YWCallBack callback) {

        // Same as the overload above but with caller-supplied guid and key, and it does not change
        // START_TYPE.
        YWLoginMtaUtil.onTrigger("phone_sms_send", "1", "发送短信验证码触达");

        sendPhoneCode(context, guid, key, phone, type, null, null, null, needRegister, callback);
    }

    /**
     * 发送安全手机验证码，需要时进行滑块验证
     *
     * @param activity activity
     * @param phone    手机号
     * @param callback 回调，成功或失败
     */
    public void sendSafePhoneCode(final Activity activity, final String guid, final String key,
                                  final String phone, final String country, final DefaultYWCallback callback) {

        // The first attempt carries an empty ticket and randstr. If the server asks for a captcha,
        // the SafePhoneCallback built here shows it and SafeCaptchaCallback resends using the
        // fields stored in the wrapper.
        final Handler handler = new Handler(Looper.getMainLooper());
        final SafePhoneCallback safePhoneCallback = new SafePhoneCallback(this, callback, activity, handler, guid, key, phone, country);
        sendSafePhoneCode(guid, key, phone, country, "", "", safePhoneCallback);
    }


    /**
     * 展示图形验证码时的二次登录
     *
     * @param context    上下文
     * @param userName   用户名
     * @param pwd        密码
     * @param sessionKey 上次登录返回的sessionKey
     * @param code       图片验证码
     * @param callback   回调，成功或失败
     */
    public void imageVerifyLogin(final Context context, final String userName, final String pwd, final String sessionKey, final String code, final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Only sessionKey, code and context are checked; userName and pwd go straight to encoding
        // in the worker.
        if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(code) || context == null) {
            if (callback != null)
                callback.onError(-20001, "phone key or phone code is empty");
            return;
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {

                ContentValues params = getDefaultParameters();
                params.put("sessionkey", sessionKey);
                params.put("code", code);
                // loginType 8 and the false slider flag below set this apart from
                // sliderVerifyLogin, which posts to the same verifyLogin URL.
                params.put("loginType", 8);

                try {
                    params.put("username", URLEncoder.encode(userName, "utf-8"));
                    params.put("password", URLEncoder.encode(PasswordEncryptor.encrypt(pwd), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                YWHttpResponse response = new YWHttp().post(Urls.verifyLogin(), params);

                response.setSliderVerLogin(false);

                // Empty name and password are handed to the dispatcher here, unlike pwdLogin,
                // which passes the real ones.
                ResponseDispatcher.handleAccountLogin(context, "", "", response, handler, callback);
            }
        };

        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 发送验证码登录，包括注册登录
     *
     * @param phoneKey  手机登录接口返回的phonekey
     * @param phoneCode 手机验证码
     * @param phone     手机号
     * @param callback  回调，成功或失败
     */
    public void phoneLogin(final String phoneKey, final String phoneCode, final String phone,
                           final YWCallBack callback) {
        // phoneKey is checked before phoneCode, each with its own error code, and both errors are
        // delivered synchronously. phone itself is not checked.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(phoneKey)) {
            if (callback != null)
                callback.onError(-20015, "请点击发送验证码");
            return;
        }
        if (TextUtils.isEmpty(phoneCode)) {
            if (callback != null)
                callback.onError(-20016, "手机验证码获取失败");
            return;
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                params.put("phonekey", phoneKey);
                params.put("phonecode", phoneCode);
                try {
                    params.put("phone", URLEncoder.encode(phone, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                YWHttpResponse response = new YWHttp().post(Urls.phoneLogin(), params);
                ResponseDispatcher.handleLoginResult(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * QQ登录
     *
     * @param skey     qq登录返回的skey
     * @param uname    qq登录返回的uin
     * @param uuid     keytype
     * @param callback 回调，成功或失败
     */
    public void qqNativeLoginBySdk(final String skey, final String uname, final int uuid, final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                params.put("skey", skey);
                params.put("uin", uname);
                // The int argument is sent as its decimal string under "keytype".
                params.put("keytype", String.valueOf(uuid));
                YWHttpResponse response = new YWHttp().post(Urls.qqNativeLogin(), params);
                ResponseDispatcher.handleLoginResult(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * QQ登录
     *
     * @param token    qq登录返回的accessToken
     * @param openId   qq登录返回的openId
     * @param callback 回调，成功或失败
     */
    public void qqConnectSdkLogin(final String token, final String openId, final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                params.put("accesstoken", token);
                params.put("openid", openId);
                YWHttpResponse response = new YWHttp().post(Urls.qqConnectLogin(), params);
                // Uses the account-login handler with the stored Application as context, which is
                // null before setDefaultParameters.
                ResponseDispatcher.handleAccountLogin(mContext == null ? null : mContext, "", "", response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 微信登录
     *
     * @param code     微信登录返回的code
     * @param state    微信登录返回的state
     * @param callback 回调，成功或失败
     */
    public void weixinLoginByCode(final String code, final String state, final DefaultYWCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                // Code and state are passed through unencoded; the reply goes through the generic
                // login-result handler.
                params.put("code", code);
                params.put("state", state);
                YWHttpResponse response = new YWHttp().post(Urls.weixinLoginByCode(), params);
                ResponseDispatcher.handleLoginResult(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 微信登录
     *
     * @param accessToken 微信登录返回的access token
     * @param openId      微信登录返回的openId
     * @param callback    回调，成功或失败
     */
    public void weixinConnectionLoginBySdk(final String accessToken, final String openId, final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                // The access token is sent under the key "token" here, unlike "accesstoken" in
                // qqConnectSdkLogin.
                params.put("token", accessToken);
                params.put("openid", openId);
                YWHttpResponse response = new YWHttp().post(Urls.weixinConnectionLogin(), params);
                ResponseDispatcher.handleLoginResult(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }


    /**
     * 退出登录
     *
     * @param ywguid   ywguid
     * @param ywkey    ywkey
     * @param alk      alk，为空时不传
     * @param callback 回调，成功或失败
     */
    public void logout(final long ywguid, final String ywkey, final String alk, final YWCallBack callback) {

        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                params.put("ywguid", ywguid);
                params.put("ywkey", ywkey);
                // The alk parameter is left out when null or empty, so the server then sees only
                // ywguid and ywkey.
                if (alk != null && !alk.isEmpty()) {
                    params.put("alk", alk);
                }
                YWHttpResponse response = new YWHttp().post(Urls.logout(), params);
                ResponseDispatcher.handleLogout(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }


    /**
     * 自动登录
     *
     * @param ywguid   需要登录的ywguid
     * @param ywkey    需要登录的ywkey
     * @param callback 回调，成功或失败
     */
    public void autoCheckLoginStatus(final long ywguid, final String ywkey, final YWCallBack callback) {

        // A non-positive ywguid returns silently, and the callback is never called.
        if (ywguid <= 0) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {

                try {
                    long lastAutoLoginTime = 0;
                    String autoLoginSessionKey = "";

                    // An empty stored session key, including the "" that saveLoginStatus stores
                    // when the server sent none, stops the renewal with ALK_NULL.
                    autoLoginSessionKey = (String) getLoginData(AUTO_LOGIN_SESSION_KEY, "");
                    //如果AlK为空的话，不进行自动登录
                    if (TextUtils.isEmpty(autoLoginSessionKey)) {
                        ResponseDispatcher.handleAutoLoginError(ERROR_CODE_AUTO_LOGIN_ALK_NULL, "AutoLoginSessionKey 为空",
                                handler, callback);
                        return;
                    }

                    boolean isImmediatelyAutoLogin = false;
                    String message = "";
                    // The cast needs a Long in preferences. Any exception in this block lands in
                    // the outer catch, where it is only printed and the callback is not called.
                    lastAutoLoginTime = (long) getLoginData(LAST_AUTO_LOGIN_TIME, 0L);
                    long interval = System.currentTimeMillis() - lastAutoLoginTime;

                    // 距上次续期满一天才可续期
                    if (lastAutoLoginTime <= 0 || interval >= 86400000L) {
                        // 立即更新
                        isImmediatelyAutoLogin = true;

                    } else {

                        String oneDay = "离上次续期时间不足一天，无法续期";
                        message = oneDay;
                    }
                    if (!isImmediatelyAutoLogin) {
                        ResponseDispatcher.handleAutoLoginError(ERROR_CODE_AUTO_LOGIN_LESS_TIME, message, handler, callback);
                        return;
                    }

                    //如果AlK不为空的话，自动登录
                    if (isImmediatelyAutoLogin) {
                        ContentValues params = getDefaultParameters();
                        try {
                            params.put("ywguid", ywguid);
                            params.put("ywkey", ywkey);
                            // Only the session key is URL-encoded; ywguid travels as a long and
                            // ywkey as given.
                            params.put("alk", URLEncoder.encode(autoLoginSessionKey, "utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        YWHttpResponse response = new YWHttp().post(Urls.autoLogin(), params);
                        ResponseDispatcher.handleAutoLogin(String.valueOf(ywguid), ywkey, response, handler, callback);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }


    /**
     * 自动登录
     *
     * @param ywguid   需要登录的ywguid
     * @param ywkey    需要登录的ywkey
     * @param key      唯一值
     * @param keytype  key类型
     * @param type     续期间隔：0 为一天，1 为两小时
     * @param callback 回调，成功或失败
     */
    public void autoCheckLoginStatus(final long ywguid, final String ywkey, final String key, final int keytype, final int type, final YWCallBack callback) {

        // Unlike the overload above, this one does not check ywguid before reading preferences.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    long lastAutoLoginTime = 0;
                    String autoLoginSessionKey = "";

                    autoLoginSessionKey = (String) getLoginData(AUTO_LOGIN_SESSION_KEY, "");
                    //找到上次自动登录的时间戳
                    lastAutoLoginTime = (long) getLoginData(LAST_AUTO_LOGIN_TIME, 0L);
                    Log.d("YWLoginSDK", "lastAutoLoginTime :" + String.valueOf(lastAutoLoginTime));
                    //如果AlK为空的话，不进行自动登录
                    if (TextUtils.isEmpty(autoLoginSessionKey)) {
                        ResponseDispatcher.handleAutoLoginError(ERROR_CODE_AUTO_LOGIN_ALK_NULL, "AutoLoginSessionKey 为空",
                                handler, callback);
                        return;
                    }

                    boolean isImmediatelyAutoLogin = false;
                    String message = "";
                    long interval = System.currentTimeMillis() - lastAutoLoginTime;

                    // A missing timestamp always allows renewal. Type 0 needs 86,400,000 ms and
                    // type 1 needs 7,200,000 ms. Any other type leaves the limit at 0, so a
                    // non-negative interval passes. With type 1 and a last renewal 90 minutes ago,
                    // 5,400,000 < 7,200,000 gives LESS_TIME with the two-hour message.
                    if (lastAutoLoginTime <= 0) {
                        isImmediatelyAutoLogin = true;
                    } else {
                        long time = 0;
                        if (type == 0) {
                            time = 86400000L;
                        } else if (type == 1) {
                            time = 7200000L;
                        }
                        if (interval >= time) {
                            // 立即更新
                            isImmediatelyAutoLogin = true;

                        } else {
                            if (type == 0) {
                                message = "离上次续期时间不足一天，无法续期";
                            } else if (type == 1) {
                                message = "离上次续期时间不足两小时，无法续期";
                            }
                        }
                    }

                    if (!isImmediatelyAutoLogin) {
                        ResponseDispatcher.handleAutoLoginError(ERROR_CODE_AUTO_LOGIN_LESS_TIME, message, handler, callback);
                        return;
                    }

                    //如果AlK不为空的话，自动登录
                    if (isImmediatelyAutoLogin) {
                        ContentValues params = getDefaultParameters();
                        try {
                            params.put("ywguid", ywguid);
                            params.put("ywkey", ywkey);
                            params.put("alk", URLEncoder.encode(autoLoginSessionKey, "utf-8"));
                            // key and keytype go to the autoLoginWithKey endpoint, which is the
                            // only difference in the request from the other overload.
                            params.put("key", key);
                            params.put("keytype", keytype);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        YWHttpResponse response = new YWHttp().post(Urls.autoLoginWithKey(), params);
                        ResponseDispatcher.handleAutoLogin(String.valueOf(ywguid), ywkey, response, handler, callback);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 获取SDK初始化服务器配置
     *
     * @param callback 回调，成功或失败
     */
    public void getSettings(final DefaultYWCallback callback) {
        // Sends only the signed defaults; handleSettings passes the parsed model to the callback.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                YWHttpResponse response = new YWHttp().post(Urls.settings(), params);

                ResponseDispatcher.handleSettings(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * Preference key written by saveLoginStatus(JSONObject) and read by both autoCheckLoginStatus
     * overloads.
     */
    private static final String AUTO_LOGIN_SESSION_KEY = "YWLogin_AutoLoginSessionKey";

    private static final String AUTO_LOGIN_EXPIRED_TIME = "YWLogin_AutoLoginExpiredTime";


    /**
     * 获取SDK初始化服务器配置，并初始化自动登录
     *
     * @param callback 回调，成功或失败
     */
    public void fetchSettings(final DefaultYWCallback callback) {

        // The caller's callback may be null. Success is reported only when YWAutoLoginManager
        // still holds a model after init; otherwise the caller gets -20012.
        getSettings(new DefaultYWCallback() {

            @Override
            public void onError(int resultCode, String msg) {
                super.onError(resultCode, msg);
                if (callback != null)
                    callback.onError(resultCode, msg);
            }

            @Override
            public void onSetting(YWLoginSettingModel settingModel) {
                //保存settingModel
                YWAutoLoginManager.getInstance().init(settingModel);
                if (callback != null) {
                    if (YWAutoLoginManager.getInstance().getSettingModel() != null) {
                        callback.onInitSDK();
                    } else {
                        callback.onError(-20012, "登录SDK初始化失败");
                    }
                }
            }
        });
    }


    /**
     * 发送验证码
     *
     * @param parameters 附加的请求参数
     * @param callback   回调，成功或失败
     */
    public void getSmsVerifyCode(final ContentValues parameters, final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // A null map is rejected synchronously with -20001.
        if (parameters == null) {
            if (callback != null) {
                callback.onError(-20001, "parameters is null");
            }
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                for (String str : parameters.keySet()) {
                    // Every value is sent as its toString form, and a null becomes "". Caller keys
                    // replace defaults of the same name, including "signature".
                    params.put(str, parameters.get(str) != null ? parameters.get(str).toString() : "");
                }

                YWHttpResponse response = new YWHttp().post(Urls.smsVerifyCode(), params);
                ResponseDispatcher.handleLoginResult(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 用户登录相关成功后，需要保存用户信息
     *
     * @param key           需要保存的数据的key
     * @param defaultObject 需要保存的数据
     */
    public void saveLoginStatus(String key, Object defaultObject) {
        // Writes through LoginPreferences with the stored Application, so setDefaultParameters
        // must have run first.
        LoginPreferences.put(mContext, key, defaultObject);
    }

    /**
     * 用户登录相关成功后，需要保存用户信息
     *
     * @param data 需要保存的数据
     */
    public void saveLoginStatus(JSONObject data) {

        // The cache sees the data before the null check, so it is called even when data is null.
        YWLoginCache.getInstance().interceptData(data);

        if (data != null) {
            // optString gives "" and optLong gives 0 when the fields are absent, and those values
            // overwrite the stored ones.
            String autoLoginSessionKey = data.optString("autoLoginSessionKey");
            long autoLoginExpiredTime = data.optLong("autoLoginExpiredTime");
            LoginPreferences.put(mContext, AUTO_LOGIN_SESSION_KEY, autoLoginSessionKey);
            LoginPreferences.put(mContext, AUTO_LOGIN_EXPIRED_TIME, autoLoginExpiredTime);
        }
    }

    /**
     * 获取初始化所依赖的参数信息
     *
     * @param application Application
     * @param parameters  初始化参数
     */
    public void setDefaultParameters(Application application, ContentValues parameters) {

        // The given map object is adopted, and its device ids are removed, as described for
        // saveParameters.
        mContext = application;
        saveParameters(parameters);
    }

    public void setSignCallback(ParamsSignCallback signature) {
        mSignCallback = signature;
    }

    public ParamsSignCallback getSignCallback() {
        return mSignCallback;
    }

    public boolean isSimplified() {
        return isSimplified;
    }

    public void setSimplified(boolean simplified) {
        isSimplified = simplified;
    }

    /**
     * @return 返回带签名的公共请求参数副本
     */

    public ContentValues getDefaultParameters() {
        // Refilling happens before the copy, so a request made right after a getter is registered
        // already carries the refilled values.
        refreshParameters();

        ContentValues copyParams;
        // Copying under the same lock that resetParameter uses gives each request its own map, so
        // the additions below stay off the shared defaults.
        synchronized (this) {
            copyParams = new ContentValues(mDefaultParameters);
        }

        // These additions share one try. If signing throws, returnurl, format, referer and
        // devicename are skipped as well, and the copy is returned without them.
        try {
            String imeiSignature = getSignature();

            copyParams.put("signature", imeiSignature);

            copyParams.put("returnurl", RETURN_URL);
            copyParams.put("format", "json");
            copyParams.put("referer", REFERER);

            // devicename is added only when the device has a Bluetooth adapter; a null name
            // becomes "".
            if (BluetoothAdapter.getDefaultAdapter() != null) {
                String deviceName = NetworkMonitor.getName(BluetoothAdapter.getDefaultAdapter());
                copyParams.put("devicename", deviceName == null ? "" : deviceName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return copyParams;
    }

    /**
     * @return 返回请求头参数
     */
    public String getREFERER() {
        return REFERER;
    }

    /**
     * @return 返回返回地址
     */
    public String getReturnUrl() {
        return RETURN_URL;
    }

    /**
     * @return 返回请求参数 signature
     */
    public String getSignature() {
        // The plaintext is imei|qimei|unix seconds|qimei36, for example "A||1700000000|B" with an
        // empty qimei. It is encrypted and then Uri-encoded, so two calls in the same second sign
        // the same text.
        return Uri.encode(SignatureEncryptor.encrypt(getIm() + "|" + getQim() + "|" + (System.currentTimeMillis() / 1000) + "|" + getQim36()));
    }

    /**
     * @return 返回未做Uri编码的 signature
     */
    public String getSignature2() {
        // Same plaintext and cipher as getSignature without Uri encoding; the teenage-mode methods
        // put this value into JSON bodies.
        return SignatureEncryptor.encrypt(getIm() + "|" + getQim() + "|" + (System.currentTimeMillis() / 1000) + "|" + getQim36());
    }

    /**
     * @return 返回URL编码后的加密签名
     */
    public String getSign() {
        // Uses PasswordEncryptor rather than SignatureEncryptor on the same plaintext, then
        // URLEncoder, which writes spaces as '+' where Uri.encode writes %20.
        String sign = PasswordEncryptor.encrypt(getIm() + "|" + getQim() + "|" + (System.currentTimeMillis() / 1000) + "|" + getQim36());
        try {
            sign = URLEncoder.encode(sign, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sign;
    }

    /**
     * 返回公共参数的拼接
     *
     * @return String
     */
    public String getPublicParms() {
        refreshParameters();
        String mPublicParams = "";

        try {
            // Only source and returnurl are encoded. appid, areaid, sdkversion and ticket are
            // concatenated raw, so a missing one appears as the text "null", as in "&ticket=null".
            String sourceKey = URLEncoder.encode(mDefaultParameters.get("source") == null ? "" : mDefaultParameters.get("source").toString(), "utf-8");
            String returnurl = URLEncoder.encode(RETURN_URL, "utf-8");
            String imsign = Uri.encode(SignatureEncryptor.encrypt(getIm() + "|" + getQim() + "|" + (System.currentTimeMillis() / 1000) + "|" + getQim36()));
            mPublicParams = "&appid=" + mDefaultParameters.get("appid") + "&areaid=" + mDefaultParameters.get("areaid")
                    + "&source=" + sourceKey + "&signature=" +
                    imsign + "&version=" + mDefaultParameters.get("sdkversion") +
                    "&returnurl=" + returnurl + "&format=json&ticket=" + mDefaultParameters.get("ticket");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mPublicParams;
    }

    /**
     * @return 返回参数中的ticket，未设置时返回0
     */
    public int getTicket() {
        // Integer.parseInt throws to the caller when the stored ticket is not a number.
        return mDefaultParameters != null && mDefaultParameters.get("ticket") != null
                ? Integer.parseInt(mDefaultParameters.get("ticket").toString()) : 0;
    }

    /**
     * @return 返回应用的appid
     */
    public int getAppId() {
        // getAsInteger yields null when appid is absent or cannot be converted, and that becomes 0
        // here.
        Integer id = mDefaultParameters.getAsInteger("appid");

        return id == null ? 0 : id;
    }

    /**
     * @return 返回应用的areaid
     */
    public int getAreaId() {
        Integer id = mDefaultParameters.getAsInteger("areaid");

        return id == null ? 0 : id;
    }

    /**
     * imei、qimei、qimei36 传空值时不生效
     *
     * @param key   参数key  like "qimei"
     * @param value 参数值
     */
    public void resetParameter(String key, String value) {
        // Device ids match case-insensitively and live in fields, so empty values are ignored and
        // an id cannot be cleared this way. Any other key goes into the shared map and reaches all
        // later requests.
        if ("imei".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                imei = value;
            }
        } else if ("qimei".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                qimei = value;
            }
        } else if ("qimei36".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                qimei36 = value;
            }
        } else {
            synchronized (this) {
                // Same lock as the copy in getDefaultParameters, so a request never copies a
                // half-applied change.
                getCommonParamaters().put(key, value);
            }
        }
    }

    /**
     * 校验账号
     *
     * @param account     账号
     * @param accountType 账号类型
     * @param callback    回调，成功或失败
     */
    public void checkAccount(final String account, final int accountType, final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // An empty account is rejected synchronously with -20001.
        if (TextUtils.isEmpty(account)) {
            if (callback != null) {
                callback.onError(-20001, "account is empty");
            }
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                try {
                    params.put("account", URLEncoder.encode(account, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params.put("accounttype", accountType);
                YWHttpResponse response = new YWHttp().post(Urls.checkAccount(), params);
                ResponseDispatcher.handleCheckAccount(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 初始化用户密码
     *
     * @param ywguid        ywguid
     * @param ywkey         ywkey
     * @param password      密码，提交前加密
     * @param defaultYWCallback callback
     */
    public void initUserPassword(final String ywguid, final String ywkey, final String password, final DefaultYWCallback defaultYWCallback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = YWLoginManager.getInstance().getDefaultParameters();
                params.put("ywguid", ywguid);
                params.put("ywkey", ywkey);
                try {
                    // This catch covers any exception from encryption as well as encoding, so a
                    // failure simply leaves "password" out of the request.
                    params.put("password", URLEncoder.encode(PasswordEncryptor.encrypt(password), "utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                YWHttpResponse response = new YWHttp().post(Urls.initUserPassword(), params);
                ResponseDispatcher.handleInitUserPassword(response, handler, defaultYWCallback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 查询用户是否设置过密码
     *
     * @param ywguid   ywguid
     * @param ywkey    ywkey
     * @param callback 回调，成功或失败
     */
    public void checkUserSetPassword(final String ywguid, final String ywkey, final DefaultYWCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = YWLoginManager.getInstance().getDefaultParameters();
                params.put("ywguid", ywguid);
                params.put("ywkey", ywkey);
                YWHttpResponse response = new YWHttp().post(Urls.checkUserSetPassword(), params);
                ResponseDispatcher.handleCheckUserSetPassword(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * @return 返回通用的参数
     */
    public ContentValues getCommonParamaters() {
        // Returns the live shared map itself, with no signature and no device ids; changes made to
        // it reach every later request.
        return mDefaultParameters;
    }


    /**
     * 获取用户AccessToken
     *
     * @param ywguid        ywguid
     * @param ywkey         ywkey
     * @param defaultYWCallback callback
     */
    public void getAccessToken(final String ywguid, final String ywkey, final DefaultYWCallback defaultYWCallback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = YWLoginManager.getInstance().getDefaultParameters();
                params.put("ywguid", ywguid);
                params.put("ywkey", ywkey);
                YWHttpResponse response = new YWHttp().post(Urls.accessToken(), params);
                ResponseDispatcher.handleAccessToken(response, handler, defaultYWCallback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 获取关联账号列表
     *
     * @param ywguid   ywguid
     * @param ywkey    ywkey
     * @param callback 处理成功或者失败的回调
     */
    public void getRelatedAccountList(final String ywguid, final String ywkey, final DefaultYWCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // getInstance() is this same singleton, so this is equivalent to calling
                // getDefaultParameters directly.
                ContentValues params = getInstance().getDefaultParameters();
                params.put("ywguid", ywguid);
                params.put("ywkey", ywkey);
                YWHttpResponse response = new YWHttp().post(Urls.relatedAccountList(), params);
                ResponseDispatcher.handleRelatedAccountList(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 安全手机绑定
     *
     * @param ywguid   ywguid
     * @param ywkey    ywkey
     * @param nonce    请求唯一随机数
     * @param callback 回调，成功或失败
     */
    public void safePhoneBind(final String ywguid, final String ywkey, final String nonce,
                              final DefaultYWCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getInstance().getDefaultParameters();
                params.put("ywguid", ywguid);
                params.put("ywkey", ywkey);
                // nonce is passed through as given; this method and safePhoneBindAuto differ only
                // in endpoint and dispatcher handler.
                params.put("nonce", nonce);
                YWHttpResponse response = new YWHttp().post(Urls.safePhoneBind(), params);
                ResponseDispatcher.handleSafePhoneBind(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 安全手机自动绑定
     *
     * @param ywguid   ywguid
     * @param ywkey    ywkey
     * @param nonce    请求唯一随机数
     * @param callback 回调，成功或失败
     */
    public void safePhoneBindAuto(final String ywguid, final String ywkey, final String nonce,
                                  final DefaultYWCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getInstance().getDefaultParameters();
                params.put("ywguid", ywguid);
                params.put("ywkey", ywkey);
                params.put("nonce", nonce);
                YWHttpResponse response = new YWHttp().post(Urls.safePhoneBindAuto(), params);
                ResponseDispatcher.handleSafePhoneBindAuto(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }


    /**
     * 安全手机二次验证
     *
     * @param ywguid     ywguid
     * @param ywkey      ywkey
     * @param sessionKey sessionKey
     * @param phoneCode  手机号所收到的验证码
     * @param callback   回调，成功或失败
     */
    public void validateSms(final String ywguid, final String ywkey, final String sessionKey, final String phoneCode,
                            final DefaultYWCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getInstance().getDefaultParameters();
                params.put("ywguid", ywguid);
                params.put("ywkey", ywkey);
                // This endpoint takes the lower-case keys "sessionkey" and "phonecode".
                params.put("sessionkey", sessionKey);
                params.put("phonecode", phoneCode);
                YWHttpResponse response = new YWHttp().post(Urls.validateSms(), params);
                ResponseDispatcher.handleValidateSms(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 滑块验证码登录
     *
     * @param context       上下文
     * @param params        后台返回的参数列表
     * @param callback      回调，成功或失败
     * @param lastActionUrl 上次操作的地址
     */
    public void sliderVerifyLogin(final Context context, final ContentValues params, final YWCallBack callback, final String lastActionUrl) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // A null map or a null context is rejected synchronously with -20001.
        if (params == null || context == null) {
            if (callback != null) {
                callback.onError(-20001, "context or paramters is null");
            }
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues paramsCopy = getDefaultParameters();
                for (String str : params.keySet()) {
                    // The values the server returned for the slider challenge overlay the defaults
                    // and are sent as strings, with null becoming "".
                    paramsCopy.put(str, params.get(str) != null ? params.get(str).toString() : "");
                }

                YWHttpResponse response = new YWHttp().post(Urls.verifyLogin(), paramsCopy);
                // The previous action URL and the slider flag travel on the response object, so
                // the dispatcher can tell this path from imageVerifyLogin.
                response.setLastActionUrl(lastActionUrl);
                response.setSliderVerLogin(true);
                ResponseDispatcher.handleAccountLogin(context, "", "", response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 提交短信验证登录
     *
     * @param parameters 附加的请求参数
     * @param callback   回调，成功或失败
     * @param listener   验证结果监听，参数为空时回调失败
     */
    public void submitSmsVerifyLogin(final ContentValues parameters, final YWCallBack callback, final VerifyCallBackListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // A null map is reported only through listener.onFail; the callback is not told.
        if (parameters == null) {
            if (listener != null) {
                listener.onFail();
            }
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                for (String str : parameters.keySet()) {
                    params.put(str, parameters.get(str) != null ? parameters.get(str).toString() : "");
                }
                YWHttpResponse response = new YWHttp().post(Urls.submitSmsVerifyLogin(), params);
                ResponseDispatcher.handleSmsVerifyLogin(response, handler, callback, listener);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }


    /**
     * 获取验证码
     *
     * @param callback 处理成功或者失败的回调
     */
    public void getValidateCode(final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                YWHttpResponse response = new YWHttp().post(Urls.validateCode(), params);
                ResponseDispatcher.handleValidateCode(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 获取手机号区号列表
     *
     * @param callback 回调，成功或失败
     */
    public void getPhoneArea(final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The only request here sent as a GET with no default parameters or signature.
                YWHttpResponse response = new YWHttp().get(Urls.phoneArea());
                ResponseDispatcher.handlePhoneArea(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 修改登录手机号
     *
     * @param ywguid         ywguid
     * @param ywkey          ywkey
     * @param bindingYWguid  目标ywguid
     * @param riskRequestModel 风控相关信息
     * @param callback 处理成功或者失败的回调
     */
    public void changeLoginPhone(final String ywguid, final String ywkey, final String bindingYWguid,
                                 @Nullable final YWRiskRequestModel riskRequestModel, final DefaultYWCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getInstance().getDefaultParameters();
                params.put("ywguid", ywguid);
                params.put("ywkey", ywkey);
                params.put("targetguid", bindingYWguid);
                // With a model present all seven risk fields are put, null ones included; without
                // it the request carries only the ids and target guid.
                if (riskRequestModel != null) {
                    params.put("banid", riskRequestModel.banId);
                    params.put("sessionkey", riskRequestModel.sessionKey);
                    params.put("captchaticket", riskRequestModel.captchaTicket);
                    params.put("captcharandstr", riskRequestModel.captchaRandStr);
                    params.put("challenge", riskRequestModel.challenge);
                    params.put("validate", riskRequestModel.validate);
                    params.put("seccode", riskRequestModel.seccode);
                }
                YWHttpResponse response = new YWHttp().post(Urls.changeLoginPhone(), params);
                ResponseDispatcher.handleChangeLoginPhone(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);

    }

    /**
     * 带风控信息发送短信
     *
     * @param ywguid           ywguid
     * @param ywkey            ywkey
     * @param phone            手机号，为空时不传
     * @param riskRequestModel 风控相关信息
     * @param callback         处理成功或者失败的回调
     */
    public void sendSmsWithRisk(final String ywguid, final String ywkey, @Nullable final String phone,
                                @Nullable final YWRiskRequestModel riskRequestModel, final DefaultYWCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getInstance().getDefaultParameters();
                params.put("ywguid", ywguid);
                params.put("ywkey", ywkey);
                // The phone goes in only when non-empty, and then URL-encoded.
                if (!TextUtils.isEmpty(phone)) {
                    try {
                        params.put("phone", URLEncoder.encode(phone, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (riskRequestModel != null) {
                    params.put("banid", riskRequestModel.banId);
                    params.put("sessionkey", riskRequestModel.sessionKey);
                    params.put("captchaticket", riskRequestModel.captchaTicket);
                    params.put("captcharandstr", riskRequestModel.captchaRandStr);
                    params.put("challenge", riskRequestModel.challenge);
                    params.put("validate", riskRequestModel.validate);
                    params.put("seccode", riskRequestModel.seccode);
                }
                YWHttpResponse response = new YWHttp().post(Urls.sendSmsWithRisk(), params);
                ResponseDispatcher.handleSmsWithRisk(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 根据手机验证结果查询绑定的用户
     *
     * @param ywguid    ywguid
     * @param ywkey     ywkey
     * @param nonce     请求唯一随机数
     * @param phoneKey  phoneKey
     * @param phoneCode 手机验证码
     * @param callback  处理成功或者失败的回调
     */
    public void queryBindUsersByPhone(final String ywguid, final String ywkey, final String nonce,
                                      final String phoneKey, final String phoneCode, final DefaultYWCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                params.put("ywguid", ywguid);
                params.put("ywkey", ywkey);
                params.put("nonce", nonce);
                // This endpoint uses underscore key names for the phone key and code.
                params.put("phone_key", phoneKey);
                params.put("phone_code", phoneCode);
                YWHttpResponse response = new YWHttp().post(Urls.queryBindUsersByPhone(), params);
                ResponseDispatcher.handleBindUsers(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 游客登录
     *
     * @param prefix   uuid前缀
     * @param type     类型
     * @param callback 回调，成功或失败
     */
    public void visitorLogin(final String prefix, final int type, final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues params = getDefaultParameters();
                    StringBuilder sbKey = new StringBuilder();
                    // The plaintext is prefix|imei|unix seconds, for example "v|123|1700000000",
                    // or "|123|1700000000" when the prefix is empty. It is encrypted and then
                    // URL-encoded into "uuid".
                    if (!TextUtils.isEmpty(prefix)) {
                        sbKey.append(prefix);
                        sbKey.append("|").append(getIm())
                                .append("|")
                                .append(String.valueOf(System.currentTimeMillis() / 1000));
                    } else {
                        sbKey.append("")
                                .append("|").append(getIm())
                                .append("|")
                                .append(String.valueOf(System.currentTimeMillis() / 1000));
                    }

                    params.put("uuid", URLEncoder.encode(SignatureEncryptor.encrypt(sbKey.toString()), "utf-8"));
                    params.put("type", type + "");

                    YWHttpResponse response = new YWHttp().post(Urls.visitorLogin(), params);
                    ResponseDispatcher.handleLoginResult(response, handler, callback);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 绑定手机号
     *
     * @param ywguid     ywguid
     * @param ywkey      ywkey
     * @param phone      需要绑定的手机号码
     * @param phoneCode  手机号所收到的验证码
     * @param sessionkey sessionKey
     * @param callback   回调，成功或失败
     */
    public void phoneBind(final String ywguid, final String ywkey, final String phone,
                          final String phoneCode, final String sessionkey, final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getInstance().getDefaultParameters();
                params.put("ywguid", ywguid);
                params.put("ywkey", ywkey);
                try {
                    params.put("phone", URLEncoder.encode(phone, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params.put("phonecode", phoneCode);
                // Sent as camel-case "sessionKey", as PhoneCodeTask and changeTeenagerPwd do,
                // while register and validateSms use "sessionkey".
                params.put("sessionKey", sessionkey);
                YWHttpResponse response = new YWHttp().post(Urls.phoneBind(), params);
                ResponseDispatcher.handlePhoneBind(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 查询是否已绑定手机
     *
     * @param ywguid   ywguid
     * @param ywkey    ywkey
     * @param callback 处理成功或者失败的回调
     */

    public void phoneIsBind(final String ywguid, final String ywkey, final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getInstance().getDefaultParameters();
                params.put("ywguid", ywguid);
                params.put("ywkey", ywkey);
                YWHttpResponse response = new YWHttp().post(Urls.phoneIsBind(), params);
                ResponseDispatcher.handlePhoneIsBind(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }


    /**
     * 邮件重新发送
     *
     * @param key      key
     * @param callback 回调，成功或失败
     */
    public void reSendEmail(final String key, final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                params.put("emailkey", key);
                YWHttpResponse response = new YWHttp().post(Urls.resendEmail(), params);
                ResponseDispatcher.handleResendEmail(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 青少年模式请求使用的公共参数
     *
     * @return 公共参数JSON对象
     */
    public JSONObject commonParamsForTeenMode() {
        // Builds a JSON object from the defaults under snake-case names and skips absent keys.
        // returnurl is added whenever the map exists. No signature is added here; the callers put
        // getSignature2 at the top level of their bodies.
        refreshParameters();
        JSONObject commonParams = new JSONObject();
        try {
            if (mDefaultParameters != null) {
                String appId = mDefaultParameters.getAsString("appid");
                if (appId != null) {
                    commonParams.put("app_id", appId);
                }
                String areaId = mDefaultParameters.getAsString("areaid");
                if (areaId != null) {
                    commonParams.put("area_id", areaId);
                }
                String source = mDefaultParameters.getAsString("source");
                if (source != null) {
                    commonParams.put("source", source);
                }
                String version = mDefaultParameters.getAsString("version");
                if (version != null) {
                    commonParams.put("version", version);
                }
                commonParams.put("returnurl", RETURN_URL);
                String sdkVersion = mDefaultParameters.getAsString("sdkversion");
                if (sdkVersion != null) {
                    commonParams.put("sdkversion", sdkVersion);
                }
                String deviceType = mDefaultParameters.getAsString("devicetype");
                if (deviceType != null) {
                    commonParams.put("devicetype", deviceType);
                }
                String osVersion = mDefaultParameters.getAsString("osversion");
                if (osVersion != null) {
                    commonParams.put("osversion", osVersion);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commonParams;
    }

    /**
     * 获取青少年模式状态
     *
     * @param ywguid   ywguid
     * @param ywkey    ywkey
     * @param callback 回调，成功或失败
     */
    public void getTeenagerStatus(final String ywguid, final String ywkey, final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                params.put("ywguid", ywguid);
                params.put("ywkey", ywkey);
                YWHttpResponse response = new YWHttp().post(Urls.teenagerStatus(), params);
                ResponseDispatcher.handleTeenagerResult(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 设置青少年模式密码
     *
     * @param ywguid   ywguid
     * @param ywkey    ywkey
     * @param password 密码，提交前加密
     * @param callback 回调，成功或失败
     */
    public void setTeenagerPwd(final String ywguid, final String ywkey, final String password, final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // An empty password is rejected synchronously with -20001 before any request;
        // closeTeenagerPwd, checkTeenagerPwd and changeTeenagerPwd do the same.
        if (TextUtils.isEmpty(password)) {
            if (callback != null) {
                callback.onError(-20001, "password is empty");
            }
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                params.put("ywguid", ywguid);
                params.put("ywkey", ywkey);
                try {
                    params.put("password", URLEncoder.encode(PasswordEncryptor.encrypt(password), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                YWHttpResponse response = new YWHttp().post(Urls.setTeenagerPwd(), params);
                ResponseDispatcher.handleTeenagerResult(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 修改青少年模式密码
     *
     * @param ywguid     ywguid
     * @param ywkey      ywkey
     * @param password   新密码，提交前加密
     * @param sessionKey sessionKey
     * @param callback   回调，成功或失败
     */
    public void changeTeenagerPwd(final String ywguid, final String ywkey, final String password, final String sessionKey,
                                  final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(password)) {
            if (callback != null) {
                callback.onError(-20001, "password is empty");
            }
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                params.put("ywguid", ywguid);
                params.put("ywkey", ywkey);
                try {
                    params.put("password", URLEncoder.encode(PasswordEncryptor.encrypt(password), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // changeTeenagerPwd differs from setTeenagerPwd only by this session key and its
                // endpoint.
                params.put("sessionKey", sessionKey);
                YWHttpResponse response = new YWHttp().post(Urls.changeTeenagerPwd(), params);
                ResponseDispatcher.handleTeenagerResult(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 校验青少年模式密码
     *
     * @param ywguid   ywguid
     * @param ywkey    ywkey
     * @param password 密码，提交前加密
     * @param callback 回调，成功或失败
     */
    public void checkTeenagerPwd(final String ywguid, final String ywkey, final String password, final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(password)) {
            if (callback != null) {
                callback.onError(-20001, "password is empty");
            }
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                params.put("ywguid", ywguid);
                params.put("ywkey", ywkey);
                try {
                    params.put("password", URLEncoder.encode(PasswordEncryptor.encrypt(password), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                YWHttpResponse response = new YWHttp().post(Urls.checkTeenagerPwd(), params);
                ResponseDispatcher.handleTeenagerResult(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 关闭青少年模式
     *
     * @param ywguid   ywguid
     * @param ywkey    ywkey
     * @param password 密码，提交前加密
     * @param callback 回调，成功或失败
     */
    public void closeTeenagerPwd(final String ywguid, final String ywkey, final String password, final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(password)) {
            if (callback != null) {
                callback.onError(-20001, "password is empty");
            }
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues params = getDefaultParameters();
                params.put("ywguid", ywguid);
                params.put("ywkey", ywkey);
                try {
                    params.put("password", URLEncoder.encode(PasswordEncryptor.encrypt(password), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                YWHttpResponse response = new YWHttp().post(Urls.closeTeenagerPwd(), params);
                ResponseDispatcher.handleTeenagerResult(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 获取青少年用户的年龄段
     *
     * @param ywguid   ywguid
     * @param ywkey    ywkey
     * @param callback 回调，成功或失败
     */
    public void getUserTeenageAge(final String ywguid, final String ywkey, final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The body is JSON rather than form parameters. An exception while building it
                // leaves the keys added so far, and the partial body is still posted.
                JSONObject body = new JSONObject();
                try {
                    body.put("common_param", commonParamsForTeenMode());
                    body.put("yw_guid", ywguid);
                    body.put("yw_key", ywkey);
                    JSONObject teenageUser = new JSONObject();
                    teenageUser.put("guid", ywguid);
                    body.put("teenageUser", teenageUser);
                    body.put("signature", getSignature2());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                YWHttpResponse response = new YWHttp().post(Urls.teenageAge(), body);
                ResponseDispatcher.handleTeenageAge(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * 更新青少年用户的年龄段
     *
     * @param ywguid   ywguid
     * @param ywkey    ywkey
     * @param ageRange 年龄段
     * @param callback 回调，成功或失败
     */
    public void updateTeenageRange(final String ywguid, final String ywkey, final int ageRange, final YWCallBack callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                try {
                    body.put("common_param", commonParamsForTeenMode());
                    body.put("yw_guid", ywguid);
                    body.put("yw_key", ywkey);
                    JSONObject teenageUser = new JSONObject();
                    teenageUser.put("guid", ywguid);
                    // The only field that sets this update apart from getUserTeenageAge.
                    teenageUser.put("ageRange", ageRange);
                    body.put("teenageUser", teenageUser);
                    body.put("signature", getSignature2());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                YWHttpResponse response = new YWHttp().post(Urls.updateTeenageRange(), body);
                ResponseDispatcher.handleTeenageAge(response, handler, callback);
            }
        };
        YWThreadPool.getInstance(0).submit(runnable);
    }


    /**
     * The default's type fixes the type callers cast to, such as the Long expected for
     * LAST_AUTO_LOGIN_TIME. Reads use the Application stored by setDefaultParameters.
     */
    public Object getLoginData(String key, Object defaultValue) {
        return LoginPreferences.get(mContext, key, defaultValue);
    }

}
