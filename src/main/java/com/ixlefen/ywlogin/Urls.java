package com.ixlefen.ywlogin;

/**
 * The sign-in server's addresses: the host of the chosen HostType, then "sdk/" and the name of the
 * action. The web pages (register, password sign-in, ...) are under "web/".
 */
public class Urls {

    private static String host = HostType.PTLOGIN.host;

    public static void initURL(HostType hostType) {
        if (hostType != null) {
            host = hostType.host;
        }
    }

    private static String api(String action) {
        return host + "sdk/" + action;
    }

    private static String web(String page, int customid, int partnerid) {
        return host + "web/" + page + "?customid=" + customid + "&partnerid=" + partnerid;
    }

    public static String accessToken() {
        return api("accessToken");
    }

    public static String autoLogin() {
        return api("autoLogin");
    }

    public static String autoLoginWithKey() {
        return api("autoLoginWithKey");
    }

    public static String changeLoginPhone() {
        return api("changeLoginPhone");
    }

    public static String changeTeenagerPwd() {
        return api("changeTeenagerPwd");
    }

    public static String checkAccount() {
        return api("checkAccount");
    }

    public static String checkTeenagerPwd() {
        return api("checkTeenagerPwd");
    }

    public static String checkUserSetPassword() {
        return api("checkUserSetPassword");
    }

    public static String closeTeenagerPwd() {
        return api("closeTeenagerPwd");
    }

    public static String initUserPassword() {
        return api("initUserPassword");
    }

    public static String logout() {
        return api("logout");
    }

    public static String phoneArea() {
        return api("phoneArea");
    }

    public static String phoneBind() {
        return api("phoneBind");
    }

    public static String phoneIsBind() {
        return api("phoneIsBind");
    }

    public static String phoneLogin() {
        return api("phoneLogin");
    }

    public static String pwdLogin() {
        return api("pwdLogin");
    }

    public static String qqConnectLogin() {
        return api("qqConnectLogin");
    }

    public static String qqNativeLogin() {
        return api("qqNativeLogin");
    }

    public static String queryBindUsersByPhone() {
        return api("queryBindUsersByPhone");
    }

    public static String register() {
        return api("register");
    }

    public static String relatedAccountList() {
        return api("relatedAccountList");
    }

    public static String resendEmail() {
        return api("resendEmail");
    }

    public static String safePhoneBind() {
        return api("safePhoneBind");
    }

    public static String safePhoneBindAuto() {
        return api("safePhoneBindAuto");
    }

    public static String sendPhoneCode() {
        return api("sendPhoneCode");
    }

    public static String sendSafePhoneCode() {
        return api("sendSafePhoneCode");
    }

    public static String sendSmsWithRisk() {
        return api("sendSmsWithRisk");
    }

    public static String setTeenagerPwd() {
        return api("setTeenagerPwd");
    }

    public static String settings() {
        return api("settings");
    }

    public static String smsVerifyCode() {
        return api("smsVerifyCode");
    }

    public static String submitSmsVerifyLogin() {
        return api("submitSmsVerifyLogin");
    }

    public static String teenageAge() {
        return api("teenageAge");
    }

    public static String teenagerStatus() {
        return api("teenagerStatus");
    }

    public static String updateTeenageRange() {
        return api("updateTeenageRange");
    }

    public static String validateCode() {
        return api("validateCode");
    }

    public static String validateSms() {
        return api("validateSms");
    }

    public static String verifyLogin() {
        return api("verifyLogin");
    }

    public static String visitorLogin() {
        return api("visitorLogin");
    }

    public static String weixinConnectionLogin() {
        return api("weixinConnectionLogin");
    }

    public static String weixinLoginByCode() {
        return api("weixinLoginByCode");
    }

    public static String getPhoneAutoBindUrl() {
        return api("phoneAutoBind");
    }

    public static String getPhoneAutoLoginUrl() {
        return api("phoneAutoLogin");
    }

    public static String getQueryBindUserAutoUrl() {
        return api("queryBindUserAuto");
    }

    public static String getWebAccountCheckUrl(int customid, int partnerid) {
        return web("accountCheck", customid, partnerid);
    }

    public static String getWebPasswordLoginUrl(int customid, int partnerid) {
        return web("passwordLogin", customid, partnerid);
    }

    public static String getWebRegisterUrl(int customid, int partnerid) {
        return web("register", customid, partnerid);
    }

    public static String getWebVisitorLoginUrl(int customid, int partnerid) {
        return web("visitorLogin", customid, partnerid);
    }
}
