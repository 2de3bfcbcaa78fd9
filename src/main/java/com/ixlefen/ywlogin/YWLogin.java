/*
 * A static facade for a login SDK, and init must run before the other calls. init binds the
 * application context and fills default theme colors and request parameters. It passes copies of
 * those parameters to the YWLoginManager singleton and to the analytics bean, picks the host URLs
 * and starts a settings fetch. Most other methods forward their arguments unchanged to the
 * YWLoginManager or YWAutoLoginManager singletons, and several first record a trigger event
 * through YWLoginMtaUtil. webLogin picks a web URL by type and opens it in YWBrowserActivity for a
 * result.
 */
package com.ixlefen.ywlogin;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.ixlefen.ywlogin.callbacks.DefaultYWCallback;
import com.ixlefen.ywlogin.login.IParameterGetter;
import com.ixlefen.ywlogin.login.ParamsSignCallback;
import com.ixlefen.ywlogin.login.YWAutoLoginManager;
import com.ixlefen.ywlogin.login.YWCallBack;
import com.ixlefen.ywlogin.login.YWLoginManager;
import com.ixlefen.ywlogin.model.YWRiskRequestModel;
import com.ixlefen.ywlogin.mta.YWLoginMtaBean;
import com.ixlefen.ywlogin.mta.YWLoginMtaUtil;
import com.ixlefen.ywlogin.network.YWHttpOk;

import okhttp3.Dns;
import okhttp3.Interceptor;

/**
 * All members are static, and mColorValues is the only state the class keeps itself; everything
 * else lives in the manager singletons.
 */
public class YWLogin {

    /**
     * init writes this value into the caller's parameter map under "sdkversion" as an Integer,
     * replacing any value the caller supplied there.
     */
    private static int SDK_VERSION = 401;

    /**
     * Theme colors shared across the SDK. The field stays null until init or setThemeColorValues
     * assigns it, and init fills defaults only while it is still null.
     */
    public static ContentValues mColorValues;

    /**
     * Passes a null callback through to init, which hands it on to fetchSettings.
     */
    public static void init(Application application, ContentValues contentValues, HostType hostType) {
        init(application, contentValues, hostType, null);
    }

    /**
     * The order matters: the context is bound first, then colors and parameters are prepared, then
     * copies go to the manager and the analytics bean, then the host is chosen, and the settings
     * fetch comes last.
     */
    public static void init(Application application, ContentValues contentValues, HostType hostType, DefaultYWCallback defaultYWCallback) {
        YWLoginApplication.bindApplicationContext(application);
        // A map set through setThemeColorValues before init is kept, because defaults are written
        // only when no map exists yet.
        if (mColorValues == null) {
            mColorValues = new ContentValues();
            mColorValues.put("slideBarColor", "ff0000");
            mColorValues.put("submitBtnBgColor", "#FF3955");
            mColorValues.put("submitBtnTextColor", "#FFFFFF");
        }
        // The caller's map is changed in place, so after init it also holds the added defaults.
        // Each default is written only when the key is absent, because ContentValues.get returns
        // null for a missing key. For example, a map holding only "auto"="0" keeps "0" and gains
        // autotime "30", ticket "0" and sdkversion 401.
        if (contentValues != null) {
            if (contentValues.get("auto") == null) {
                contentValues.put("auto", "1");
            }
            if (contentValues.get("autotime") == null) {
                contentValues.put("autotime", "30");
            }
            if (contentValues.get("ticket") == null) {
                contentValues.put("ticket", "0");
            }
            // This key is written every time, unlike the three keys above.
            contentValues.put("sdkversion", SDK_VERSION);
        }
        // A null map becomes an empty ContentValues rather than null. The manager receives its own
        // copy, so later edits to the caller's map do not reach it; resetParameter is the way to
        // change a value afterwards.
        YWLoginManager.getInstance().setDefaultParameters(application, contentValues == null ? new ContentValues() : new ContentValues(contentValues));
        // The host is chosen from hostType before the settings fetch starts on the next lines.
        Urls.initURL(hostType);
        // The analytics bean gets a second, separate copy, so it and the manager never share one
        // map instance.
        YWLoginMtaBean.initParameters(application, contentValues == null ? new ContentValues() : new ContentValues(contentValues));
        // The callback may be null when the three-argument init was used.
        YWLoginManager.getInstance().fetchSettings(defaultYWCallback);
    }

    /**
     * Returns the shared instance itself, not a copy, and it is null if neither init nor
     * setThemeColorValues has run.
     */
    public static ContentValues getThemeColorValues() {
        return mColorValues;
    }

    /**
     * Replaces the whole map instead of merging into it. Setting null makes the next init fill in
     * the default colors again.
     */
    public static void setThemeColorValues(ContentValues contentValues) {
        mColorValues = contentValues;
    }

    /**
     * 添加拦截器
     *
     * @param interceptor
     */
    public static void addInterceptor(Interceptor interceptor) {
        // Forwards the interceptor to the shared HTTP client holder YWHttpOk.
        YWHttpOk.addInterceptor(interceptor);
    }

    /**
     * Forwards the Dns to YWHttpOk, which uses it for host lookups.
     */
    public static void setDns(Dns dns) {
        YWHttpOk.setDns(dns);
    }
    /**
     * 设置当前是否简繁体，true为简体，false为繁体，只需要设置一次，其他地方都会同步生效
     *
     * @param issimplified
     */
    public static void setSimplified(boolean issimplified) {
        // The flag is stored once on the manager singleton, so every later call reads the same
        // setting.
        YWLoginManager.getInstance().setSimplified(issimplified);
    }

    /**
     * 重新设置参数
     *
     * @param key
     * @param value
     */
    public static void resetParameter(String key, String value) {
        // Changes a single parameter after init, since the manager holds its own copy of the map
        // passed to init.
        YWLoginManager.getInstance().resetParameter(key, value);
    }

    /**
     * 注册一个参数获取接口，当SDK需要其他参数的时候会调用getParamter，客户可以拦截这个getParameter然后提供合适的参数
     *
     * @param IParameterGetter
     */
    public static void registerParameter(IParameterGetter IParameterGetter) {
        YWLoginManager.getInstance().registerParameter(IParameterGetter);
    }

    /**
     * 设置帐号签名接口
     *
     * @param callback
     */
    public static void setParamsSignCallback(ParamsSignCallback callback) {
        YWLoginManager.getInstance().setSignCallback(callback);
    }

    /**
     * 帐号自动登录
     *
     * @param accountId
     * @param ticket
     * @param callBack
     */
    public static void autoCheckLoginStatus(final long accountId, final String ticket, YWCallBack callBack) {
        // A convenience form that forwards only the account id, ticket and callback to the
        // manager.
        YWLoginManager.getInstance().autoCheckLoginStatus(accountId, ticket, callBack);
    }

    /**
     * 自动登录，带cookie
     *
     * @param accountId
     * @param ticket
     * @param cookie
     * @param beware
     * @param cfrom
     * @param callBack
     */
    public static void autoCheckLoginStatus(final long accountId,
                                            final String ticket, final String cookie,
                                            final int beware, final int cfrom, final YWCallBack callBack) {
        // Forwards the cookie, beware and cfrom values unchanged to the manager.
        YWLoginManager.getInstance().autoCheckLoginStatus(accountId, ticket, cookie, beware, cfrom, callBack);
    }

    /**
     * Reports the validity of a pre-fetched token that YWAutoLoginManager keeps in its cache.
     */
    public static boolean isPreGetTokenResultValid() {return YWAutoLoginManager.getInstance().isPreGetTokenResultValid();}

    public static int getOperatorType(Context context) {
        return YWAutoLoginManager.getInstance().getOperatorType(context);
    }

    public static void clearPreGetTokenResultCache() {
        // Clears the same cached pre-fetch result that isPreGetTokenResultValid checks.
        YWAutoLoginManager.getInstance().clearPreGetTokenResultCache();
    }

    /**
     * 账号选择登录
     *
     * @param phone
     * @param type
     * @param callback
     */
    public static void checkAccount(String phone, int type, YWCallBack callback) {
        YWLoginManager.getInstance().checkAccount(phone, type, callback);
    }

    /**
     * 发送短信验证码
     *
     * @param context
     * @param phone
     * @param appId
     * @param ywNonce
     * @param callback
     */
    public static void sendPhoneCode(Context context, String phone, int appId, int ywNonce, YWCallBack callback) {
        YWLoginManager.getInstance().sendPhoneCode(context, phone, appId, ywNonce, callback);
    }

    /**
     * 自动登录
     */
    public static void phoneCanAutoLogin(Activity activity, DefaultYWCallback defaultYWCallback) {
        // Goes through YWAutoLoginManager, not YWLoginManager, like the other one-key phone
        // methods.
        YWAutoLoginManager.getInstance().phoneCanAutoLogin(activity, defaultYWCallback);
    }

    public static void phoneAutoBindWithoutUI(Activity activity, String token, String phone, DefaultYWCallback defaultYWCallback) {
        // The trigger event is recorded before delegating, so it is logged whatever the outcome of
        // the binding.
        YWLoginMtaUtil.onTrigger("onekey_binding", "1", "一键绑定触发");
        YWAutoLoginManager.getInstance().phoneAutoBindWithoutUI(activity, token, phone, defaultYWCallback);
    }

    /**
     * Takes phone before token, the reverse of phoneAutoBindWithoutUI, and passes them to the
     * manager in this same order.
     */
    public static void queryBindUserAuto(Activity activity, String phone, String token, DefaultYWCallback defaultYWCallback) {
        YWAutoLoginManager.getInstance().queryBindUserAutoWithoutUI(activity, phone, token, defaultYWCallback);
    }

    public static void phoneAutoLoginWithoutUI(Activity activity, DefaultYWCallback defaultYWCallback) {
        // As with binding, the event is logged before the attempt starts.
        YWLoginMtaUtil.onTrigger("onekey_login", "1", "一键登录触发");
        YWAutoLoginManager.getInstance().phoneAutoLoginWithoutUI(activity, defaultYWCallback);
    }

    public static void logout(long accountId, String ticket, YWCallBack ywCallBack) {
        // Delegates with a null partnerId.
        logout(accountId, ticket, null, ywCallBack);
    }

    public static void logout(long accountId, String ticket, String partnerId, YWCallBack ywCallBack) {
        YWLoginManager.getInstance().logout(accountId, ticket, partnerId, ywCallBack);
    }

    /**
     * 获取图片登录二维码
     *
     * @param callback
     */
    public static void getValidateCode(YWCallBack callback) {
        // Forwards only the callback, so any parameters come from the manager's stored defaults.
        YWLoginManager.getInstance().getValidateCode(callback);
    }

    public static void getPhoneArea(YWCallBack callback) {
        YWLoginManager.getInstance().getPhoneArea(callback);
    }

    /**
     * 图形验证码登录
     *
     * @param context
     * @param publickey
     * @param privatekey
     * @param challenge
     * @param validate
     * @param callback
     */
    public static void imageVerifyLogin(Context context, String publickey, String privatekey, String challenge, String validate, YWCallBack callback) {
        // All four verification strings are forwarded unchanged.
        YWLoginManager.getInstance().imageVerifyLogin(context, publickey, privatekey, challenge, validate, callback);
    }

    /**
     * 账号密码登录
     *
     * @param context
     * @param phone
     * @param password
     * @param callback
     */
    public static void pwdLogin(Activity context, String phone, String password, YWCallBack callback) {
        // Logged under the "yw_login" event before the password login is delegated.
        YWLoginMtaUtil.onTrigger("yw_login", "1", "阅文账号登录触达");
        YWLoginManager.getInstance().pwdLogin(context, phone, password, callback);
    }

    /**
     * 手机号登录
     *
     * @param phone
     * @param code
     * @param callback
     */
    public static void phoneLogin(String phone, String code, String ticket, YWCallBack callback) {
        // Logged under the "phone_login" event before the SMS code login is delegated.
        YWLoginMtaUtil.onTrigger("phone_login", "1", "短信验证码登录触达");
        YWLoginManager.getInstance().phoneLogin(phone, code, ticket, callback);
    }

    /**
     * 注册
     *
     * @param phone
     * @param isCorprateAccount , 是否是企业账号
     * @param password
     * @param email
     * @param code,             验证码
     * @param callback
     */
    public static void register(String phone, int isCorprateAccount, String password, String email, String code, String ticket, String uTicket, YWCallBack callback) {
        // Logged under "register_account" before registration; ticket and uTicket are forwarded as
        // given.
        YWLoginMtaUtil.onTrigger("register_account", "1", "注册触发");
        YWLoginManager.getInstance().register(phone, isCorprateAccount, password, email, code, ticket, uTicket, callback);
    }

    /**
     * 重新发送激活邮件，用于注册后需要激活的场景
     *
     * @param email
     * @param callback
     */
    public static void reSendEmail(String email, YWCallBack callback) {
        YWLoginManager.getInstance().reSendEmail(email, callback);
    }

    /**
     * 游客登录
     *
     * @param deviceId
     * @param ywNonce
     * @param callback
     */
    public static void visitorLogin(String deviceId, int ywNonce, YWCallBack callback) {
        // Logged under "guest_login" before the visitor login is delegated.
        YWLoginMtaUtil.onTrigger("guest_login", "1", "游客登录触发");
        YWLoginManager.getInstance().visitorLogin(deviceId, ywNonce, callback);
    }

    /**
     * 腾讯网登录
     *
     * @param oauthToken
     * @param ywNonce
     * @param callback
     */
    public static void qqConnectSdkLogin(String oauthToken, String ywNonce, YWCallBack callback) {
        // Logged under "qq_login"; this ywNonce is a String, while qqNativeLoginBySdk takes an int
        // nonce.
        YWLoginMtaUtil.onTrigger("qq_login", "1", "qq登录触达");
        YWLoginManager.getInstance().qqConnectSdkLogin(oauthToken, ywNonce, callback);
    }

    /**
     * 微信登录
     *
     * @param oauthToken
     * @param ywNonce
     * @param callback
     */
    public static void weixinConnectionLoginBySdk(final String oauthToken, final String ywNonce, final YWCallBack callback) {
        // Shares the "wechat_login" event key with weixinLoginByCode, so the two paths count as
        // one event.
        YWLoginMtaUtil.onTrigger("wechat_login", "1", "微信登录触达");
        YWLoginManager.getInstance().weixinConnectionLoginBySdk(oauthToken, ywNonce, callback);
    }

    public static void qqNativeLoginBySdk(String openId, String openKey, final int ywNonce, final YWCallBack callback) {
        // Unlike qqConnectSdkLogin, no trigger event is recorded here.
        YWLoginManager.getInstance().qqNativeLoginBySdk(openId, openKey, ywNonce, callback);
    }

    /**
     * 微信登录
     *
     * @param openid
     * @param nickname
     * @param callBack
     */
    public static void weixinLoginByCode(final String openid, final String nickname, final DefaultYWCallback callBack) {
        // Same event key as weixinConnectionLoginBySdk.
        YWLoginMtaUtil.onTrigger("wechat_login", "1", "微信登录触达");
        YWLoginManager.getInstance().weixinLoginByCode(openid, nickname, callBack);
    }

    /**
     * 校验手机号是否已绑定过账号
     *
     * @param phone
     * @param ywTicket
     * @param defaultYWCallback
     */
    public static void phoneIsBind(String phone, String ywTicket, DefaultYWCallback defaultYWCallback) {
        YWLoginManager.getInstance().phoneIsBind(phone, ywTicket, defaultYWCallback);
    }

    /**
     * @param phone
     * @param code
     * @param YWGUID
     * @param ticket
     * @param defaultYWCallback
     */
    public static void phoneBind(String phone, String code, String YWGUID, String ticket, String source, DefaultYWCallback defaultYWCallback) {
        // The source value is forwarded unchanged along with the phone, code, YWGUID and ticket.
        YWLoginManager.getInstance().phoneBind(phone, code, YWGUID, ticket, source, defaultYWCallback);
    }

    public static void queryBindUserByPhone(String phone, String code, String YWGUID, String ticket, String source, DefaultYWCallback defaultYWCallback) {
        // The name here is singular, but it forwards to the plural queryBindUsersByPhone on the
        // manager.
        YWLoginManager.getInstance().queryBindUsersByPhone(phone, code, YWGUID, ticket, source, defaultYWCallback);
    }

    /**
     * 关联的账号列表
     *
     * @param YWGUID
     * @param ticket
     * @param defaultYWCallback
     */
    public static void getRelatedAccountList(String YWGUID, String ticket, DefaultYWCallback defaultYWCallback) {
        YWLoginManager.getInstance().getRelatedAccountList(YWGUID, ticket, defaultYWCallback);
    }

    public static void safePhoneBind(String accessToken, String phone, String code, DefaultYWCallback defaultYWCallback){
        YWLoginManager.getInstance().safePhoneBind(accessToken, phone, code, defaultYWCallback);
    }
    public static void safePhoneBindAuto(String token, String phone, String code, DefaultYWCallback defaultYWCallback){
        YWLoginManager.getInstance().safePhoneBindAuto(token, phone, code, defaultYWCallback);
    }

    /**
     * 修改绑定手机
     * @param accessToken
     * @param phone
     * @param code
     * @param ywRiskRequestModel
     * @param defaultYWCallback
     */
    public static void changeLoginPhone(String accessToken, String phone, String code, @Nullable YWRiskRequestModel ywRiskRequestModel, DefaultYWCallback defaultYWCallback){
        // The risk model may be null, as its annotation allows.
        YWLoginManager.getInstance().changeLoginPhone(accessToken, phone, code, ywRiskRequestModel, defaultYWCallback);
    }

    /**
     * 设置THX账号密码
     * @param userName
     * @param password
     * @param ticket
     * @param callback
     */
    public static void initUserPassword(String userName, String password, String ticket, DefaultYWCallback callback){
        // The arguments are forwarded in order: user name, password, ticket.
        YWLoginManager.getInstance().initUserPassword(userName,password,ticket,callback);
    }

    public static void checkUserSetPassword(String userName, String ticket, DefaultYWCallback callback){
        YWLoginManager.getInstance().checkUserSetPassword(userName,ticket,callback);
    }

    public static void sendSmsWithRisk(String phone, String body, @Nullable String ticket, @Nullable YWRiskRequestModel ywRiskRequestModel, DefaultYWCallback defaultYWCallback) {
        // Both the ticket and the risk model are marked nullable and are passed through unchanged.
        YWLoginManager.getInstance().sendSmsWithRisk(phone, body, ticket, ywRiskRequestModel, defaultYWCallback);
    }

    public static void validateSms(String phone, String code, String tocken, String ticket, DefaultYWCallback defaultYWCallback) {
        // The tocken argument is forwarded in the third position, as it is received.
        YWLoginManager.getInstance().validateSms(phone, code, tocken, ticket, defaultYWCallback);
    }

    public static void sliderVerifyLogin(Context context, ContentValues params, YWCallBack callback) {
        // Passes null as the manager's fourth argument.
        YWLoginManager.getInstance().sliderVerifyLogin(context, params, callback, null);
    }

    public static void getTeenagerStatus(String account, String token, DefaultYWCallback callback) {
        YWLoginManager.getInstance().getTeenagerStatus(account, token, callback);
    }

    public static void checkTeenagerPwd(String account, String pwd, String token, DefaultYWCallback callback) {
        YWLoginManager.getInstance().checkTeenagerPwd(account, pwd, token, callback);
    }

    public static void setTeenagerPwd(String account, String pwd, String token, DefaultYWCallback callback) {
        YWLoginManager.getInstance().setTeenagerPwd(account, pwd, token, callback);
    }

    public static void changeTeenagerPwd(String account, String oldPwd, String newPwd, String token, DefaultYWCallback callback) {
        YWLoginManager.getInstance().changeTeenagerPwd(account, oldPwd, newPwd, token, callback);
    }

    public static void getUserTeenageAge(String account, String token, DefaultYWCallback callback) {
        YWLoginManager.getInstance().getUserTeenageAge(account, token, callback);
    }

    public static void getAccessToken(String clientId, String code, DefaultYWCallback callback) {
        YWLoginManager.getInstance().getAccessToken(clientId, code, callback);
    }

    public static void closeTeenagerPwd(String account, String pwd, String token, DefaultYWCallback callback) {
        YWLoginManager.getInstance().closeTeenagerPwd(account, pwd, token, callback);
    }

    public static void updateTeenageRange(String account, String pwd, int range, DefaultYWCallback callback) {
        // The range is an int and is forwarded without checking here.
        YWLoginManager.getInstance().updateTeenageRange(account, pwd, range, callback);
    }

    public static void sendSafePhoneCode(Activity activity, String stoken, String phone, String YWGUID, String ticket, DefaultYWCallback callback) {
        // Takes an Activity where most other forwarding methods take none.
        YWLoginManager.getInstance().sendSafePhoneCode(activity, stoken, phone, YWGUID, ticket, callback);
    }

    public static void webLogin(Activity context, int type, int customid, int partnerid) {
        // If type is outside 0 to 3, url is null, and StringBuilder.append then writes the text
        // "null" before the public parameters.
        String url = getWebLoginUrl(type, customid, partnerid);
        StringBuilder sb = new StringBuilder();
        // The public parameters are joined straight onto the URL, and no separator is added here.
        sb.append(url).append(YWLoginManager.getInstance().getPublicParms());
        Intent intent = new Intent();
        intent.setClass(context, YWBrowserActivity.class);
        // The browser activity receives the full address under the extra key "Url".
        intent.putExtra("Url", sb.toString());
        // The result comes back to the caller's onActivityResult with request code 1000.
        context.startActivityForResult(intent, 1000);
    }

    /**
     * Maps type to a URL builder: 0 is register, 1 is password login, 2 is account check and 3 is
     * visitor login. For example, type 2 with customid 5 returns Urls.getWebAccountCheckUrl(5,
     * partnerid), and any other type returns null.
     */
    public static String getWebLoginUrl(int type, int customid, int partnerid) {
        String url = null;
        if (type == 0) {
            url = Urls.getWebRegisterUrl(customid, partnerid);
        } else if (type == 1) {
            url = Urls.getWebPasswordLoginUrl(customid, partnerid);
        } else if (type == 2) {
            url = Urls.getWebAccountCheckUrl(customid, partnerid);
        } else if (type == 3) {
            url = Urls.getWebVisitorLoginUrl(customid, partnerid);
        }
        return url;
    }
}
