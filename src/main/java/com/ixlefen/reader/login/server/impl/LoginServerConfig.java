/*
 * Keeps login state (login type, uin, login key, QQ and WeChat tokens, refresh token) as string
 * entries in the "LOGIN_SETTING" KVStorage store, which every accessor opens with mode 4. Each
 * setter saves its one key separately. migrateLoginData copies values passed in from outside into
 * the same keys and then calls LoginServerManger.updateLoginHelper. getValue gives generic read
 * access and backs ILoginServerApi.getLoginConfig.
 */
package com.ixlefen.reader.login.server.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.ixlefen.component.kvstorage.KVStorage;

/**
 * 登录设置
 */
public class LoginServerConfig extends KVStorage {
    public static void setRefreshToken(String token) {
        KVStorage.save(getEditor("LOGIN_SETTING", 4).putString("refresh_token", token));
    }

    public static void setWxScope(String wxScope) {
        KVStorage.save(getEditor("LOGIN_SETTING", 4).putString("wx_scope", wxScope));
    }

    public static void setUnionId(String unionId) {
        KVStorage.save(getEditor("LOGIN_SETTING", 4).putString("unionid", unionId));
    }

    /**
     * A missing key reads back as an empty string, not null; the other string getters here behave
     * the same way.
     */
    public static String getLoginKey() {
        return getPreferences("LOGIN_SETTING", 4).getString("login_key", "");
    }

    /**
     * login_type is stored as a string. An absent key yields "-1", and any value that does not
     * parse as an int also gives -1: a stored "50" returns 50, while "abc" returns -1.
     */
    public static int getLoginType() {
        String typeStr = getPreferences("LOGIN_SETTING", 4).getString("login_type", String.valueOf(-1));
        int type = -1;
        try {
            type = Integer.parseInt(typeStr);
        } catch (Exception e) {
        }
        return type;
    }

    public static String getLoginUin() {
        return getPreferences("LOGIN_SETTING", 4).getString("login_uin", "");
    }

    public static String getWxAccessToken() {
        return getPreferences("LOGIN_SETTING", 4).getString("wx_accesstoken", "");
    }

    public static String getWxOpenId() {
        return getPreferences("LOGIN_SETTING", 4).getString("wx_openid", "");
    }

    public static String getRefreshToken() {
        return getPreferences("LOGIN_SETTING", 4).getString("refresh_token", "");
    }

    /**
     * A null bundle is ignored. Only non-empty values are written, so keys absent from the bundle
     * keep whatever is already stored.
     */
    public static void migrateLoginData(Bundle bundle) {
        if (bundle == null) return;
        putIfNotEmpty("login_type", bundle.getString("login_type"));
        putIfNotEmpty("login_key", bundle.getString("login_key"));
        putIfNotEmpty("login_uin", bundle.getString("login_uin"));
        putIfNotEmpty("qq_openid", bundle.getString("qq_openid"));
        putIfNotEmpty("qq_accesstoken", bundle.getString("qq_accesstoken"));
        putIfNotEmpty("qq_paytoken", bundle.getString("qq_paytoken"));
        putIfNotEmpty("refresh_token", bundle.getString("refresh_token"));
        putIfNotEmpty("wx_accesstoken", bundle.getString("wx_accesstoken"));
        putIfNotEmpty("wx_openid", bundle.getString("wx_openid"));
        putIfNotEmpty("unionid", bundle.getString("unionid"));
        putIfNotEmpty("wx_scope", bundle.getString("wx_scope"));
        // This runs after all the writes so that updateLoginHelper sees the migrated values rather
        // than the old ones.
        LoginServerManger.getInstance().updateLoginHelper();
        Logger.d("LoginMigrate", "登录数据已迁移完成 ~", true);
    }

    /**
     * Reads any key from the store and returns an empty string when the key is absent.
     */
    public static String getValue(String key) {
        return getPreferences("LOGIN_SETTING", 4).getString(key, "");
    }

    /**
     * Null and empty values are skipped, so an empty string in the bundle never clears an existing
     * entry.
     */
    private static void putIfNotEmpty(String key, String value) {
        if (TextUtils.isEmpty(value)) return;
        KVStorage.save(getEditor("LOGIN_SETTING", 4).putString(key, value));
    }

    public static void setLoginKey(String loginKey) {
        KVStorage.save(getEditor("LOGIN_SETTING", 4).putString("login_key", loginKey));
    }

    /**
     * Saved as a decimal string so getLoginType can parse it back.
     */
    public static void setLoginType(int loginType) {
        KVStorage.save(getEditor("LOGIN_SETTING", 4).putString("login_type", String.valueOf(loginType)));
    }

    public static void setLoginUin(String loginUin) {
        KVStorage.save(getEditor("LOGIN_SETTING", 4).putString("login_uin", loginUin));
    }

    public static void setQqAccessToken(String qqAccessToken) {
        KVStorage.save(getEditor("LOGIN_SETTING", 4).putString("qq_accesstoken", qqAccessToken));
    }

    public static void setQqOpenId(String qqOpenId) {
        KVStorage.save(getEditor("LOGIN_SETTING", 4).putString("qq_openid", qqOpenId));
    }

    public static void setQqPayToken(String qqPayToken) {
        KVStorage.save(getEditor("LOGIN_SETTING", 4).putString("qq_paytoken", qqPayToken));
    }

    public static void setWxAccessToken(String wxAccessToken) {
        KVStorage.save(getEditor("LOGIN_SETTING", 4).putString("wx_accesstoken", wxAccessToken));
    }

    public static void setWxOpenId(String wxOpenId) {
        KVStorage.save(getEditor("LOGIN_SETTING", 4).putString("wx_openid", wxOpenId));
    }

}
