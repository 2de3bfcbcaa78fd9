package com.qq.reader.login.client.api.define;

import android.text.TextUtils;

import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.login.client.impl.LoginClientManager;
import com.ixlefen.component.kvstorage.KVStorage;

/**
 * The signed-in account's values as the client side of sign-in keeps them: what the login server
 * returned (type, key, uin) is read through LoginClientManager, the account's own data (user id,
 * usid, nickname, tokens...) from the "LOGIN" store, next to the values of the older LoginConfig
 * it extends.
 */
public class LoginConfig extends com.qq.reader.common.login.define.LoginConfig {
    private static LoginUser loginUser;

    private static String getString(String key) {
        return getPreferences("LOGIN").getString(key, "");
    }

    private static void putString(String key, String value) {
        KVStorage.apply(KVStorage.getEditor("LOGIN").putString(key, value));
    }

    public static int getLoginType() {
        return LoginClientManager.getInstance().getLoginType();
    }

    public static String getLoginKey() {
        String key = LoginClientManager.getInstance().getConfigValue("login_key");
        return TextUtils.isEmpty(key) ? getString("login_key") : key;
    }

    public static void setLoginKey(String key) {
        putString("login_key", key);
    }

    public static String getUserId() {
        return getString("user_id");
    }

    public static void setUserId(String userId) {
        putString("user_id", userId);
    }

    public static String getUsid() {
        return getString("usid");
    }

    public static String getUid() {
        return getString("uid");
    }

    public static String getQid() {
        return getString("qid");
    }

    public static String getUserName() {
        return getString("user_name");
    }

    public static String getRealName() {
        return getString("real_name");
    }

    public static void setNickName(String nickName) {
        setNickname(nickName);
    }

    public static String getLoginToken() {
        return getString("login_token");
    }

    public static void setLoginToken(String token) {
        putString("login_token", token);
    }

    public static void setLoginTicket(String ticket) {
        putString("login_ticket", ticket);
    }

    public static String getLoginTicket() {
        return getString("login_ticket");
    }

    public static int getSessionValue() {
        return getPreferences("LOGIN").getInt("session_value", 0);
    }

    /** 1 while signed in. */
    public static int getLoginState() {
        return LoginClientManager.getInstance().isLoggedIn() ? 1 : 0;
    }

    /** The account's type: how it signed in (the login type). */
    public static int getAccountType() {
        return getLoginType();
    }

    public static int getLoginMode() {
        return getLoginType();
    }

    public static int lastLoginType() {
        return getLastLoginType();
    }

    public static void setLoginUser(LoginUser user) {
        loginUser = user;
    }

    public static void setDeviceHasGotGift(boolean hasGotGift) {
        KVStorage.apply(KVStorage.getEditor("LOGIN").putBoolean("login_device_has_got_gift", hasGotGift));
    }

    /** The new-user gift entry is hidden once this device has had its gift. */
    public static boolean isNewUserGiftHidden() {
        return getPreferences("LOGIN").getBoolean("login_device_has_got_gift", false);
    }
}
