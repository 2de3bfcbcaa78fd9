/*
 * Reads and writes the app's login-related values. Its own values live in the "LOGIN" key-value
 * store under fixed keys, while the login key, uin and client type come from LoginClientManager,
 * and third-party tokens and ids come from the ILoginServerApi service. Setters write through
 * KVStorage.apply, and getters return fixed defaults when a key is absent. clearLoginConfig
 * empties only the "LOGIN" store, so values held by the two login services are untouched by it.
 */
package com.qq.reader.common.login.define;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.api.IAppClientApi;
import com.qq.reader.login.client.impl.LoginClientManager;
import com.ixlefen.component.kvstorage.KVStorage;
import com.ixlefen.component.router.YWRouter;
import com.ixlefen.reader.login.server.api.ILoginServerApi;

public class LoginConfig extends KVStorage {


    /**
     * 设置 移动用户是否有补发了新礼包
     */
    public static void setDeviceHasGotGiftSyc(boolean hasGotGift) {
        KVStorage.apply(KVStorage.getEditor("LOGIN")
                .putBoolean("login_device_has_got_gift_syc", hasGotGift));
    }

    /**
     * 获取 移动用户是否有补发了新礼包
     */
    public static boolean isDeviceHasGotGiftSyc() {
        // Defaults to true when the flag was never written.
        return getPreferences("LOGIN")
                .getBoolean("login_device_has_got_gift_syc", true);
    }


    /**
     * 设置用户的免费余额
     */
    public static void setFreeBalance(int balance) {
        KVStorage.apply(KVStorage.getEditor("LOGIN").putInt("free_balance", balance));
    }

    /**
     * 从sharePreference中读取用户的免费余额
     */
    public static int getFreeBalance() {
        // Defaults to 0 when never stored, and clearLoginConfig returns it to that.
        return getPreferences("LOGIN").getInt("free_balance", 0);
    }

    /**
     * 设置用户的openId
     */
    public static void setOpenId(String openId) {
        KVStorage.apply(KVStorage.getEditor("LOGIN").putString("openid", openId));
    }

    /**
     * 设置上次登录的方式
     *
     * @param type 登录方式
     */
    public static void setLastLoginType(int type) {
        KVStorage.apply(KVStorage.getEditor("LOGIN").putInt("last_login_type", type));
    }

    /**
     * 获取上次登录的方式
     *
     * @return type 登录方式
     */
    public static int getLastLoginType() {
        // Returns -1 when no login type has been stored.
        return getPreferences("LOGIN").getInt("last_login_type", -1);
    }

    /**
     * 设置上次登录的uin
     *
     * @param uin 上次登录的uin
     */
    public static void setLastLoginUin(String uin) {
        KVStorage.apply(KVStorage.getEditor("LOGIN").putString("login_last_uin", uin));
    }

    /**
     * 获取上次登录的uin
     *
     * @return 上次登录的uin
     */
    public static String getLastLoginUin() {
        // Returns an empty string rather than null when no uin was saved.
        return getPreferences("LOGIN").getString("login_last_uin", "");
    }

    /**
     * 设置头像url
     *
     * @param avatar 头像url
     */
    public static void setAvatar(String avatar) {
        KVStorage.apply(KVStorage.getEditor("LOGIN").putString("login_avatar", avatar));
    }

    /**
     * 获取头像url
     *
     * @return 头像url
     */
    public static String getAvatar() {
        return getPreferences("LOGIN")
                .getString("login_avatar", "");
    }

    public static String getLoginKey(Context context) {
        // Read from LoginClientManager, not from the "LOGIN" store, so clearLoginConfig does not
        // remove it.
        return LoginClientManager.getInstance().getConfigValue("login_key");
    }

    /**
     * 设置昵称
     *
     * @param nickname 昵称
     */
    public static void setNickname(String nickname) {
        KVStorage.apply(KVStorage.getEditor("LOGIN").putString("login_nickname", nickname));
    }

    /**
     * 获取昵称
     *
     * @return 昵称
     */
    public static String getNickname() {
        return getPreferences("LOGIN").getString("login_nickname", "");
    }

    /**
     * 设置第三方头像
     *
     * @param avatar 头像
     */
    public static void setThirdAvatar(String avatar) {
        KVStorage.apply(KVStorage.getEditor("LOGIN").putString("login_third_avatar", avatar));
    }

    /**
     * 设置第三方昵称
     *
     * @param nickname 昵称
     */
    public static void setThirdNickname(String nickname) {
        KVStorage.apply(KVStorage.getEditor("LOGIN").putString("login_third_nickname", nickname));
    }

    /**
     * 获取第三方头像
     *
     * @return 头像
     */
    public static String getThirdAvatar() {
        return getPreferences("LOGIN").getString("login_third_avatar", "");
    }

    /**
     * 获取登录的客户端类型
     */
    public static int getClientLoginType() {
        // LoginManager.getClientLoginType and LoginUser.getLoginClientType both resolve to this
        // value.
        return LoginClientManager.getInstance().getLoginType();
    }

    /**
     * 获取登录uin
     */
    public static String getLoginUin() {
        // The client's uin wins; if it is null or empty, the default uin from IAppClientApi is
        // used instead.
        String uin = LoginClientManager.getInstance().getConfigValue("login_uin");
        if (TextUtils.isEmpty(uin)) {
            uin = YWRouter.getService(IAppClientApi.class).getDefaultUin();
        }
        return uin;
    }

    /**
     * 设置用户是否为老用户
     */
    public static void setOldReader(int oldReader) {
        KVStorage.apply(KVStorage.getEditor("LOGIN").putInt("old_reader", oldReader));
    }

    /**
     * 获取老用户标记
     */
    public static int getOldReader() {
        // LoginUser.isOldReader treats only 1 as an old reader, and 0 is the default.
        return getPreferences("LOGIN").getInt("old_reader", 0);
    }

    /**
     * 获取qq的accessToken
     */
    public static String getQqAccessToken() {
        // Each token and id getter looks up ILoginServerApi on every call and reads one named
        // entry from its login config.
        return YWRouter.getService(ILoginServerApi.class).getLoginConfig("qq_accesstoken");
    }

    /**
     * 获取微信的accessToken
     */
    public static String getWxAccessToken() {
        return YWRouter.getService(ILoginServerApi.class).getLoginConfig("wx_accesstoken");
    }

    /**
     * 获取微信登录的 usid
     */
    public static String getUsid() {
        return YWRouter.getService(ILoginServerApi.class).getLoginConfig("usid");
    }

    /**
     * 获取qq的openId
     */
    public static String getQqOpenId() {
        return YWRouter.getService(ILoginServerApi.class).getLoginConfig("qq_openid");
    }

    /**
     * 获取微信的openId
     */
    public static String getWxOpenId() {
        return YWRouter.getService(ILoginServerApi.class).getLoginConfig("wx_openid");
    }


    public static String getRefreshToken() {
        return YWRouter.getService(ILoginServerApi.class).getLoginConfig("refresh_token");
    }

    /**
     * 获取微信登录的scope
     */
    public static String getWxScope() {
        return YWRouter.getService(ILoginServerApi.class).getLoginConfig("wx_scope");
    }

    /**
     * 获取unionid
     */
    public static String getUnionId() {
        return YWRouter.getService(ILoginServerApi.class).getLoginConfig("unionid");
    }

    /**
     * 设置用户的余额
     */
    public static void setBalance(int balance) {
        KVStorage.apply(KVStorage.getEditor("LOGIN").putInt("balance", balance));
    }

    /**
     * 获取用户的余额
     */
    public static int getBalance() {
        // Defaults to 0. LoginUser.getBalance reads this same stored value, so it is shared by
        // every user object.
        return getPreferences("LOGIN").getInt("balance", 0);
    }

    public static void clearLoginConfig() {
        // Removes every key in the "LOGIN" store, including balances, nickname and avatars, and
        // goes through KVStorage.commit rather than apply.
        KVStorage.commit(KVStorage.getEditor("LOGIN")
                .clear());
    }

}
