/*
 * Base class for the app's user, layered on the login client's user model and the LoginInfo
 * interface. The balance, free balance, old-reader, uin, key, nickname and avatar accessors hold
 * no state on the object; they read and write shared storage through LoginConfig, so every
 * instance sees the same values. parseUserData fills a user from a server response, stores the vip
 * end time on the instance, and then hands the data object to IAppClientApi. The deprecated
 * methods mostly return fixed values or do nothing.
 */
package com.qq.reader.common.login.model;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.api.IAppClientApi;
import com.qq.reader.common.login.define.LoginConfig;
import com.ixlefen.component.router.YWRouter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginUser extends com.qq.reader.login.client.api.model.LoginUser implements LoginInfo {

    /**
     * 解析remote返回的用户信息的详细资料
     */

    public static LoginUser parseUserData(LoginUser loginUser, JSONObject jsonObject) throws JSONException {
        // Returns null for a missing user or for a response without a "data" object; otherwise it
        // returns the same user that was passed in.
        if (loginUser == null) {
            return null;
        }
        JSONObject dataJson = jsonObject.optJSONObject("data");
        if (dataJson == null) {
            return null;
        }
        JSONObject rechargeJson = dataJson.optJSONObject("recharge");
        // Each field is applied only when present and not JSON null, so absent keys leave the
        // stored value alone. For example, {"data":{"recharge":{"balance":120}}} stores balance
        // 120 and keeps the old free balance.
        if (rechargeJson != null) {
            if (!rechargeJson.isNull("balance")) {
                loginUser.setBalance(rechargeJson.optInt("balance"));
            }
            if (!rechargeJson.isNull("freeBalance")) {
                loginUser.setFreeBalance(rechargeJson.optInt("freeBalance"));
            }
            if (!rechargeJson.isNull("tips")) {
                loginUser.setTips(rechargeJson.optString("tips"));
            }
        }

        JSONObject levelJson = dataJson.optJSONObject("userLevelInfo");

        if (levelJson != null) {
            if (!levelJson.isNull("oldReader")) {
                loginUser.setOldReader(levelJson.optInt("oldReader"));
            }
            if (!levelJson.isNull("userVipDiscountDesc")) {
                loginUser.setVipDiscountDesc(levelJson.optString("userVipDiscountDesc"));
            }
            if (!levelJson.isNull("vipEndTime")) {
                // Held on this object only, unlike the balance and old-reader values, which are
                // written to LoginConfig.
                loginUser.setVipEndTime(levelJson.optString("vipEndTime"));
            }
        }
        // Runs after the user fields are set and receives the whole data object, including keys
        // not handled above.
        YWRouter.getService(IAppClientApi.class).handleJsonCommand(loginUser.getUin(), dataJson);
        return loginUser;
    }

    /** 1 while the user is signed in, 0 otherwise. */
    @Override
    public int getLoginStatus(Context context) {
        return com.qq.reader.login.client.api.define.LoginConfig.getLoginState();
    }

    /**
     * The sign-in ticket kept with the login state ("" when there is none; logout clears it).
     */
    public String getLoginTicket(Context context) {
        return com.qq.reader.login.client.api.define.LoginConfig.getLoginTicket();
    }

    /**
     * 更新tips
     */
    public void setTips(String tips) {
    }

    /**
     * 获取用户的余额
     */
    public int getBalance() {
        return LoginConfig.getBalance();
    }

    public void setBalance(int balance) {
        LoginConfig.setBalance(balance);
    }

    /**
     * 获取用户的免费余额
     */
    public int getFreeBalanceValue() {
        return LoginConfig.getFreeBalance();
    }

    public void setFreeBalance(int freeBalance) {
        LoginConfig.setFreeBalance(freeBalance);
    }

    @Override
    public String getUin() {
        // Falls back to the app's default uin when the client holds none.
        return LoginConfig.getLoginUin();
    }

    public String getLoginKey(Context context) {
        return LoginConfig.getLoginKey(context);
    }

    /** The YW guid is the login uin. */
    public String getYwGuid() {
        return getUin();
    }

    /** The YW key is the login key. */
    public String getYwKey(Context context) {
        return getLoginKey(context);
    }

    public int getLoginClientType() {
        return LoginConfig.getClientLoginType();
    }

    @Override
    public String getAvatarUrl() {
        String avatarStr = LoginConfig.getAvatar();
        // The app's own avatar is preferred; an empty one falls back to the third-party avatar,
        // which may itself be "".
        if (TextUtils.isEmpty(avatarStr)) {
            avatarStr = LoginConfig.getThirdAvatar();
        }
        return avatarStr;
    }

    public String getDisplayName() {
        String loginNickName = LoginConfig.getNickname();
        if (!TextUtils.isEmpty(loginNickName)) {
            return loginNickName;
        } else {
            String loginUin = getUin();
            // Without a nickname, a uin longer than 4 characters becomes 书友 plus its last 4
            // characters, e.g. "123456789" -> "书友6789"; shorter or null uins are returned
            // unchanged.
            if (loginUin != null && loginUin.length() > 4) {
                loginUin = "书友" + loginUin.substring(loginUin.length() - 4, loginUin.length());
            }
            return loginUin;
        }
    }

    @Deprecated
    public int getUserType() {
        return userType;
    }

    @Deprecated
    public int getReaderLevel() {
        return readerLevel;
    }

    public boolean isOldReader() {
        // Only a stored value of 1 counts; the default 0 gives false.
        return LoginConfig.getOldReader() == 1;
    }

    public void setOldReader(int oldReader) {
        LoginConfig.setOldReader(oldReader);
    }


    public void setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    @Deprecated
    public boolean isAutoLogin(Context context) {
        return autoLogin;
    }

    /**
     * These deprecated accessors return fixed values whatever the context, and the deprecated
     * update methods below have empty bodies.
     */
    @Override
    @Deprecated
    public int getMessageCount(Context context) {
        return 0;
    }

    @Deprecated
    public int getVipLevel(Context context) {
        return -1;
    }

    @Deprecated
    public int getCouponCount(Context context) {
        return 0;
    }

    @Deprecated
    public int getPointsCount(Context context) {
        return 0;
    }

    @Deprecated
    public int getGiftCount(Context context) {
        return 0;
    }

    @Deprecated
    public int getExpireDays(Context context) {
        return -1;
    }

    @Deprecated
    public long getLastLoginTime(Context context) {
        return 0L;
    }

    @Deprecated
    public long getLastSyncTime(Context context) {
        return -1L;
    }

    @Deprecated
    public void updateLoginStatus(Context context, int paramInt) {
    }

    @Deprecated
    public void setLoginType(int loginType) {
        this.readerLevel = loginType;
    }

    @Deprecated
    public void updatePhoneStatus(Context context, int phoneStatus) {
    }

    @Deprecated
    public void updateRechargeState(Context context, int phoneStatus) {
    }

    @Deprecated
    public void updateSyncState(Context context, int paramInt) {
    }

    @Deprecated
    public void updateUserInfo(Context context, int paramInt) {
    }

    @Deprecated
    public String getVipDiscountDesc() {
        return vipDiscountDesc;
    }

    @Deprecated
    public boolean isVipUser(Context context) {
        return vipUser;
    }

    /**
     * Returns whatever parseUserData or setVipEndTime last stored on this object; the context is
     * not used.
     */
    public String getVipEndTime(Context context) {
        return vipEndTime;
    }
}
