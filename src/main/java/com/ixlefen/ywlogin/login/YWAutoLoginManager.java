/*
 * Drives operator one-key login, one-key phone binding and bound-account lookup through
 * OneLoginHelper, as a process-wide singleton. init must run first to store the server settings.
 * Each public …WithoutUI entry then runs phoneCanAutoLogin, which reuses a still-valid cached
 * pre-login result or initialises the SDK and pre-fetches one, and checks it against the settings.
 * Next it requests an operator token and posts that token's fields, together with YWLoginManager's
 * default parameters, to the server on a pool thread. ResponseHandler turns each raw result into
 * callbacks, and the main-looper Handler goes along with it. The login, bind and query flows all
 * clear the pre-login cache after either server reply.
 */
package com.ixlefen.ywlogin.login;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import sdk.login.internal.response.ResponseHandler;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.ixlefen.ywlogin.Urls;
import com.ixlefen.ywlogin.YWLoginApplication;
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback;
import com.ixlefen.ywlogin.model.IOperatorLogin;
import com.ixlefen.ywlogin.model.IOperatorPreLogin;
import com.ixlefen.ywlogin.model.YWLoginSettingModel;
import com.ixlefen.ywlogin.model.YWLoginUserModel;
import com.ixlefen.ywlogin.mta.YWLoginMtaUtil;
import com.ixlefen.ywlogin.network.YWHttp;
import com.ixlefen.ywlogin.network.YWThreadPool;

import org.json.JSONArray;
import org.json.JSONObject;

public class YWAutoLoginManager {

    /**
     * Also passed to OneLoginHelper as its log tag, although SDK logging is switched off.
     */
    private static final String TAG = "YWAutoLoginManager";

    /**
     * 运营商类型，0代表无法识别
     */
    private static final int TYPE_UNKNOWN = 0;
    /**
     * 运营商类型，1代表移动
     */
    private static final int TYPE_MOBILE = 1;
    /**
     * 运营商类型，2代表联通
     */
    private static final int TYPE_UNICOM = 2;
    /**
     * 运营商类型，3代表电信
     */
    private static final int TYPE_TELECOM = 3;

    /**
     * The instance is created when this holder class is first initialised, which the JVM does once
     * and thread-safely, so no locking is needed.
     */
    public static class InstanceHolder {
        public static final YWAutoLoginManager instance = new YWAutoLoginManager();

        public static YWAutoLoginManager getInstance() {
            return instance;
        }
    }

    public static YWAutoLoginManager getInstance() {
        return InstanceHolder.getInstance();
    }

    private YWAutoLoginManager() {

    }

    /**
     * Volatile because callbacks from SDK and pool threads read it. It stays null until init runs
     * while the application instance exists, and every entry point reports -20012 while it is
     * null.
     */
    private volatile YWLoginSettingModel settingModel;

    /**
     * The last successful pre-login result. It counts only while OneLoginHelper also reports its
     * own pre-token as valid (see isPreGetTokenResultValid).
     */
    private volatile IOperatorPreLogin preLoginCache;

    /**
     * Set before the SDK init call and never reset here, so OneLoginHelper is initialised at most
     * once per process, with the app id in the settings at that time.
     */
    private volatile boolean isSDKInit = false;

    public YWLoginSettingModel getSettingModel() {
        return settingModel;
    }

    /**
     * Yields the value sent to the server as the SDK type, or -1 when no settings are stored.
     */
    private int getSDKType() {
        if (settingModel == null) {
            return -1;
        }
        return settingModel.phoneloginSdk;
    }

    /**
     * Runs only when phoneloginSdk is 4; for any other value, and when settings are null, it does
     * nothing.
     */
    private void initSDK() {
        if (settingModel == null) {
            return;
        }
        if (settingModel.phoneloginSdk == 4) {
            if (isSDKInit) {
                return;
            }
            isSDKInit = true;
            Log.d(TAG, "SDK初始化...");
            OneLoginHelper.with()
                    .setLogEnable(false, TAG)
                    .init(YWLoginApplication.getInstance(), settingModel.phoneloginSdkAppId);
        }
    }

    /**
     * If the application instance is null the model is ignored and the previous settings,
     * initially null, stay in place.
     */
    public void init(YWLoginSettingModel model) {
        if (YWLoginApplication.getInstance() == null) {
            return;
        }
        settingModel = model;
    }

    /**
     * 清除预取号的结果缓存
     */
    public void clearPreGetTokenResultCache() {
        // The local cache and the SDK's cache are both cleared, so isPreGetTokenResultValid turns
        // false and the next phoneCanAutoLogin pre-fetches again.
        preLoginCache = null;
        OneLoginHelper.with().deletePreResultCache();
    }

    public boolean isPreGetTokenResultValid() {
        // Both checks are needed because the SDK's pre-token can stop being valid while the local
        // reference is still set.
        return preLoginCache != null && OneLoginHelper.with().isPreGetTokenResultValidate();
    }

    /**
     * 获取蜂窝网络运营商，移动、联通、电信
     *
     * @param context 应用上下文对象
     * @return 获取运营商结果 0：无法获取运营商，1：移动，2：联通，3：电信。
     */
    public int getOperatorType(Context context) {
        // A null network info, or one with no operatorType key, leaves the string empty, which
        // falls to TYPE_UNKNOWN. For example, "2" maps to TYPE_UNICOM (2), and "5" maps to 0.
        JSONObject currentNetworkInfo = OneLoginHelper.with().getCurrentNetworkInfo(context);
        String operatorType = "";
        if (currentNetworkInfo != null) {
            operatorType = currentNetworkInfo.optString("operatorType", "");
        }

        switch (operatorType) {
            case "1":
                //移动
                return TYPE_MOBILE;
            case "2":
                //联通
                return TYPE_UNICOM;
            case "3":
                //电信
                return TYPE_TELECOM;
            default:
                // 没有识别到是移动、电信、联通
                return TYPE_UNKNOWN;
        }
    }

    /**
     * 判断该机是否支持号码认证
     *
     * @param activity 当前界面
     * @param yWCallBack 回调接口
     */
    public void phoneCanAutoLogin(final Activity activity, final DefaultYWCallback yWCallBack) {
        // Returns silently with no callback when either argument is null; the activity is not used
        // beyond this check.
        if (activity == null || yWCallBack == null) {
            return;
        }
        // Each failure path reports through both the callback and the MTA event with the same
        // code.
        if (YWLoginApplication.getInstance() == null || settingModel == null) {
            yWCallBack.onError(-20012, "登录SDK初始化失败");
            onPhoneCanAutoLoginMta(false, -20012);
            return;
        }

        // The cached path skips the network. It still re-checks isCheckConfig against the current
        // settings, because init may have replaced them after the cache was filled.
        if (isPreGetTokenResultValid()) {
            if (preLoginCache.isCheckConfig(settingModel)) {
                // Both overloads are fired, the no-argument one first; the relays in this class
                // react to the no-argument one.
                yWCallBack.onPhoneCanAutoLogin();
                yWCallBack.onPhoneCanAutoLogin(preLoginCache);
                onPhoneCanAutoLoginMta(true, 0);
            } else {
                yWCallBack.onError(-20012, "服务器配置关闭此类型运营商免密登录能力");
                onPhoneCanAutoLoginMta(false, -20012);
            }
            return;
        }

        // Only value 4 can pre-fetch. Any other value is reported as -20012, but only when no
        // valid cache exists.
        switch (settingModel.phoneloginSdk) {
            case 4: {
                initSDK();
                preLogin(new DefaultYWCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // Clearing on failure stops a half-filled cache from being reused by the
                        // next call.
                        clearPreGetTokenResultCache();
                        yWCallBack.onError(code, msg);
                        onPhoneCanAutoLoginMta(false, code);
                    }

                    @Override
                    public void onOperatorPreLogin(@NonNull IOperatorPreLogin iOperatorPreLogin) {
                        super.onOperatorPreLogin(iOperatorPreLogin);
                        // Stored before the config check, so a result the settings reject stays
                        // cached. Until the cache is cleared, later calls take the cached path and
                        // report the same config error again.
                        preLoginCache = iOperatorPreLogin;
                        if (preLoginCache.isCheckConfig(settingModel)) {
                            yWCallBack.onPhoneCanAutoLogin();
                            yWCallBack.onPhoneCanAutoLogin(iOperatorPreLogin);
                            onPhoneCanAutoLoginMta(true, 0);
                        } else {
                            yWCallBack.onError(-20012, "服务器配置关闭此类型运营商免密登录能力");
                            onPhoneCanAutoLoginMta(false, -20012);
                        }
                    }
                });
                break;
            }
            default: {
                yWCallBack.onError(-20012, "服务器配置关闭运营商免密登录能力");
                onPhoneCanAutoLoginMta(false, -20012);
                break;
            }
        }
    }

    /**
     * 预加载
     *
     * @param yWCallBack 回调接口
     */
    private void preLogin(@NonNull final DefaultYWCallback yWCallBack) {
        // Both this and the token request hand ResponseHandler a main-looper Handler along with
        // the raw SDK JSON.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        OneLoginHelper.with().preGetToken("", new AbstractOneLoginListener() {
            @Override
            public void onResult(JSONObject jSONObject) {
                ResponseHandler.handlePreLoginResult(jSONObject, mHandler, yWCallBack);
            }
        });
    }

    /**
     * Only failures are recorded; a success makes no MTA call. The long code is narrowed to int
     * for the event.
     */
    private void onPhoneCanAutoLoginMta(boolean canAutoLogin, long errCode) {
        if (!canAutoLogin) {
            YWLoginMtaUtil.onTrigger("onekey_login_binding_support", "3", (int) errCode, "不支持一键登录/绑定");
        }
    }

    /**
     * 移动、电信、联通 无界面获取Token
     * @param callBack 回调接口
     */
    private void oneLoginWithoutUI(@NonNull final DefaultYWCallback callBack) {
        // Requests the operator token with no authorisation page. Callers' relays expect the
        // outcome as onOperatorLogin or onError.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        OneLoginHelper.with()
                .requestToken(new AbstractOneLoginListener() {
                    @Override
                    public void onResult(JSONObject jSONObject) {
                        ResponseHandler.handleTokenResult(jSONObject, mHandler, callBack);
                    }
                });
    }

    /**
     * 手机号码一键登录
     *
     * @param activity 当前界面
     * @param yWCallBack 回调接口
     */
    public void phoneAutoLoginWithoutUI(final Activity activity, final DefaultYWCallback yWCallBack) {
        // The steps are: capability check and pre-login, then the operator token, then the server
        // login request, and each stage is relayed to yWCallBack on failure.
        if (activity == null || yWCallBack == null) {
            return;
        }
        phoneCanAutoLogin(activity, new DefaultYWCallback() {
            @Override
            public void onPhoneCanAutoLogin() {
                super.onPhoneCanAutoLogin();
                // Fires on both the cached and the freshly fetched path, because phoneCanAutoLogin
                // calls the no-argument overload in each case.
                phoneAutoLoginAfterPreLoginWithoutUI(yWCallBack);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                yWCallBack.onError(code, msg);
                YWLoginMtaUtil.onTrigger("onekey_login_prelogin", "3", code, "一键登录预取号失败");
            }
        });
    }

    private void phoneAutoLoginAfterPreLoginWithoutUI(@NonNull DefaultYWCallback callback) {
        // Checked again here because the cached path in phoneCanAutoLogin succeeds without looking
        // at phoneloginSdk, so a non-4 setting can still arrive here.
        if (settingModel.phoneloginSdk == 4) {
            oneLoginWithoutUI(new DefaultYWCallback() {

                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    // A token failure does not clear the pre-login cache; only a server reply
                    // below does.
                    callback.onError(code, msg);
                    YWLoginMtaUtil.onTrigger("onekey_login_getToken", "3", code, "调用联通sdk获取token失败");
                }

                @Override
                public void onOperatorLogin(@NonNull IOperatorLogin iOperatorLogin) {
                    super.onOperatorLogin(iOperatorLogin);
                    // The SDK type is read at this moment, so it reflects the current settings and
                    // not those in force at pre-login.
                    phoneAutoLogin(getSDKType(), iOperatorLogin, new DefaultYWCallback() {

                        @Override
                        public void onError(int code, String msg) {
                            super.onError(code, msg);
                            // The cache is cleared after either server reply, so the next call
                            // pre-fetches anew and does not reuse this pre-login result.
                            clearPreGetTokenResultCache();
                            callback.onError(code, msg);
                            YWLoginMtaUtil.onTrigger("onekey_login_getUserData", "3", code, "向后台发起一键登录请求失败并回调给接入侧");
                        }

                        @Override
                        public void onPhoneAutoLogin(YWLoginUserModel model) {
                            super.onPhoneAutoLogin(model);
                            clearPreGetTokenResultCache();
                            callback.onPhoneAutoLogin(model);
                            YWLoginMtaUtil.onTrigger("onekey_login", "2", "一键登录成功");
                        }
                    });
                }
            });
        } else {
            callback.onError(-20012, "服务器配置关闭运营商免密登录能力");
        }
    }

    /**
     * 一键登录接口 忽视授权页面
     *
     * @param sdktype 授权SDK的类型
     * @param iOperatorLogin 登录成功后运营商返回的信息
     * @param callBack 回调接口
     */
    private void phoneAutoLogin(final int sdktype, @NonNull final IOperatorLogin iOperatorLogin, final DefaultYWCallback callBack) {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        // The blocking HTTP post runs on a pool thread. The raw body string goes to
        // ResponseHandler, which parses it into onPhoneAutoLogin or onError for the relay.
        YWThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                // Starts from the shared default parameters, then adds the SDK type, the operator
                // type and the three operator credentials under lowercase keys.
                ContentValues parameters = YWLoginManager.getInstance().getDefaultParameters();
                parameters.put("phonesdktype", Integer.valueOf(sdktype));
                parameters.put("phonetype", Integer.valueOf(iOperatorLogin.getOperatorType()));
                parameters.put("token", iOperatorLogin.getToken());
                parameters.put("accesscode", iOperatorLogin.getAccessCode());
                parameters.put("authcode", iOperatorLogin.getAuthCode());
                String httpPostWithStr = new YWHttp().post(Urls.getPhoneAutoLoginUrl(), parameters).getBody();
                ResponseHandler.handlePhoneAutoLoginResponse(httpPostWithStr, mHandler, callBack);
            }
        });
    }

    /**
     * 手机号查询已绑定的三方账号 忽视授权页面
     *
     * @param activity 当前的界面
     * @param guid 账号guid
     * @param ywkey 账号ywkey
     * @param yWCallBack 回调接口
     */
    public void queryBindUserAutoWithoutUI(final Activity activity, final String guid, final String ywkey, final DefaultYWCallback yWCallBack) {
        if (activity == null || yWCallBack == null) {
            return;
        }
        // Same capability gate as one-key login, but no MTA events are recorded anywhere in this
        // query flow.
        phoneCanAutoLogin(activity, new DefaultYWCallback() {
            @Override
            public void onPhoneCanAutoLogin() {
                super.onPhoneCanAutoLogin();
                queryBindUserAutoAfterPreLoginWithoutUI(guid, ywkey, yWCallBack);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                yWCallBack.onError(code, msg);
            }
        });
    }

    private void queryBindUserAutoAfterPreLoginWithoutUI(String guid, String ywkey, @NonNull DefaultYWCallback callback) {
        // Re-checked for the same reason as in the login flow: a valid cache can pass
        // phoneCanAutoLogin under non-4 settings.
        if (settingModel.phoneloginSdk == 4) {
            oneLoginWithoutUI(new DefaultYWCallback() {

                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    callback.onError(code, msg);
                }

                @Override
                public void onOperatorLogin(@NonNull IOperatorLogin iOperatorLogin) {
                    super.onOperatorLogin(iOperatorLogin);
                    queryBindUserAuto(guid, ywkey, getSDKType(), iOperatorLogin, new DefaultYWCallback() {

                        @Override
                        public void onError(int code, String msg) {
                            super.onError(code, msg);
                            // As with login and bind, the cache is dropped after either server
                            // reply.
                            clearPreGetTokenResultCache();
                            callback.onError(code, msg);
                        }

                        @Override
                        public void onQueryBindUserAuto(String account, @NonNull JSONArray users) {
                            super.onQueryBindUserAuto(account, users);
                            clearPreGetTokenResultCache();
                            callback.onQueryBindUserAuto(account, users);
                        }
                    });
                }
            });
        } else {
            callback.onError(-20012, "服务器配置关闭运营商免密登录能力");
        }
    }

    /**
     * 查询手机号已绑定的账号 忽视授权页面
     *
     * @param guid 账号guid
     * @param ywkey 账号ywkey
     * @param phonesdktype 授权SDK的类型
     * @param iOperatorLogin 登录成功后运营商返回的信息
     * @param callBack 回调接口
     */
    private void queryBindUserAuto(final String guid, final String ywkey, final int phonesdktype, @NonNull final IOperatorLogin iOperatorLogin, final DefaultYWCallback callBack) {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        YWThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                // This endpoint's keys differ in name and case from the login and bind requests
                // (phoneSdkType, phoneAccessToken, accessCode and so on), and the account's guid
                // and ywkey are added under ywguid and ywkey.
                ContentValues parameters = YWLoginManager.getInstance().getDefaultParameters();
                parameters.put("ywguid", guid);
                parameters.put("ywkey", ywkey);
                parameters.put("phoneSdkType", Integer.valueOf(phonesdktype));
                parameters.put("phoneType", Integer.valueOf(iOperatorLogin.getOperatorType()));
                parameters.put("phoneAccessToken", iOperatorLogin.getToken());
                parameters.put("accessCode", iOperatorLogin.getAccessCode());
                parameters.put("authCode", iOperatorLogin.getAuthCode());
                String httpPostWithStr = new YWHttp().post(Urls.getQueryBindUserAutoUrl(), parameters).getBody();
                ResponseHandler.handleQueryBindUserAutoResponse(httpPostWithStr, mHandler, callBack);
            }
        });
    }

    /**
     * 手机号自动绑定 忽视授权页面
     *
     * @param activity 当前的界面
     * @param guid 账号guid
     * @param ywkey 账号ywkey
     * @param yWCallBack 回调接口
     */
    public void phoneAutoBindWithoutUI(final Activity activity, final String guid, final String ywkey, final DefaultYWCallback yWCallBack) {
        if (activity == null || yWCallBack == null) {
            return;
        }
        // The bind flow mirrors one-key login: capability check, then token, then server bind,
        // with separate MTA events for each failing stage.
        phoneCanAutoLogin(activity, new DefaultYWCallback() {
            @Override
            public void onPhoneCanAutoLogin() {
                super.onPhoneCanAutoLogin();
                phoneAutoBindAfterPreLoginWithoutUI(guid, ywkey, yWCallBack);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                yWCallBack.onError(code, msg);
                YWLoginMtaUtil.onTrigger("onekey_binding_prelogin", "3", code, "一键绑定预取号失败");
            }
        });
    }

    private void phoneAutoBindAfterPreLoginWithoutUI(String guid, String ywkey, @NonNull DefaultYWCallback callback) {
        // Re-checked because the cached path in phoneCanAutoLogin does not look at phoneloginSdk.
        if (settingModel.phoneloginSdk == 4) {
            oneLoginWithoutUI(new DefaultYWCallback() {

                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    callback.onError(code, msg);
                    YWLoginMtaUtil.onTrigger("onekey_binding_getToken", "3", code, "调用联通sdk获取token失败");
                }

                @Override
                public void onOperatorLogin(@NonNull IOperatorLogin iOperatorLogin) {
                    super.onOperatorLogin(iOperatorLogin);
                    phoneAutoBind(guid, ywkey, getSDKType(), iOperatorLogin, new DefaultYWCallback() {

                        @Override
                        public void onError(int code, String msg) {
                            super.onError(code, msg);
                            // The cache is cleared after either server reply, matching the login
                            // and query flows.
                            clearPreGetTokenResultCache();
                            callback.onError(code, msg);
                            YWLoginMtaUtil.onTrigger("onekey_binding_getUserData", "3", code, "向后台发起一键绑定请求失败并回调给接入侧");
                        }

                        @Override
                        public void onPhoneAutoBind() {
                            super.onPhoneAutoBind();
                            clearPreGetTokenResultCache();
                            callback.onPhoneAutoBind();
                            YWLoginMtaUtil.onTrigger("onekey_binding", "2", "一键绑定成功");
                        }
                    });
                }
            });
            // The early return keeps a supported setting from also reaching the -20012 error
            // below.
            return;
        }
        callback.onError(-20012, "服务器配置关闭运营商免密登录能力");
    }

    /**
     * 一键绑定接口 忽视授权页面
     *
     * @param guid 账号guid
     * @param ywkey 账号ywkey
     * @param phonesdktype 授权SDK的类型
     * @param iOperatorLogin 登录成功后运营商返回的信息
     * @param callBack 回调接口
     */
    private void phoneAutoBind(final String guid, final String ywkey, final int phonesdktype, @NonNull final IOperatorLogin iOperatorLogin, final DefaultYWCallback callBack) {
        final Handler mHandler = new Handler(Looper.getMainLooper());

        YWThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                // Same keys as the login request, plus ywguid and ywkey to name the account that
                // the phone gets bound to.
                ContentValues parameters = YWLoginManager.getInstance().getDefaultParameters();
                parameters.put("ywguid", guid);
                parameters.put("ywkey", ywkey);
                parameters.put("phonesdktype", Integer.valueOf(phonesdktype));
                parameters.put("phonetype", Integer.valueOf(iOperatorLogin.getOperatorType()));
                parameters.put("token", iOperatorLogin.getToken());
                parameters.put("accesscode", iOperatorLogin.getAccessCode());
                parameters.put("authcode", iOperatorLogin.getAuthCode());
                String httpPostWithStr = new YWHttp().post(Urls.getPhoneAutoBindUrl(), parameters).getBody();

                // ResponseHandler parses the body into onPhoneAutoBind or onError, which the relay
                // above turns into clearing the cache and forwarding the result.
                ResponseHandler.handlePhoneAutoBindResponse(httpPostWithStr, mHandler, callBack);
            }
        });
    }

}
