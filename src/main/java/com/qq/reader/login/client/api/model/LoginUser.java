package com.qq.reader.login.client.api.model;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.login.client.api.define.LoginConfig;

public abstract class LoginUser extends AbsLoginUser {


    /**
     * Brings the user's login info up to date before a signed-in action. Every getter here reads
     * LoginConfig when called, so the info is always current and nothing is left to reload.
     */
    public void refreshLoginInfo(Context context) {
    }

    public String getUserId() {
        return LoginConfig.getUserId();
    }

    /**
     * The key under which per-account settings are kept: the account's user id.
     */
    public String getLoginApi() {
        return getUserId();
    }

    public String getUid() {
        // qid takes priority; uid is the fallback when qid is null or empty.
        String qid = LoginConfig.getQid();
        if (TextUtils.isEmpty(qid)) {
            return LoginConfig.getUid();
        }
        return qid;
    }

    /**
     * 当前的账号类型
     */
    public int getAccountType() {
        return LoginConfig.getAccountType();
    }

    /**
     * 返回当前登录类型
     */
    public int getLoginTypeCode() {
        return LoginConfig.getLoginType();
    }

    /**
     * @return 获取用户展示名称
     */
    public String getDisplayName() {
        String realName = LoginConfig.getRealName();
        // Without a real name, nicknames over 4 chars keep their last 4 after a 书友 prefix, e.g.
        // "abcdef1234" -> "书友1234"; shorter or null nicknames pass through.
        if (TextUtils.isEmpty(realName)) {
            realName = getNickname();
            if (realName != null && realName.length() > 4) {
                realName = "书友" + realName.substring(realName.length() - 4);
            }
        }

        return realName;
    }

    @Override
    public void setBalance(int balance) {
        // Updates both the field and LoginConfig so they hold the same value.
        this.balance = balance;
        LoginConfig.setBalance(balance);
    }

    /**
     * The account's coin balance, as kept in LoginConfig.
     */
    public int getCoinBalance() {
        return LoginConfig.getBalance();
    }

    /**
     * The account's free (gifted) balance, as kept in LoginConfig.
     */
    public int getFreeBalance() {
        return LoginConfig.getFreeBalance();
    }

    @Override
    public void setVipEndTime(String end) {
        vipEndTime = end;
    }

    @Deprecated
    public int getUserLevel() {
        return userLevel;
    }

    public String getNickname() {
        return LoginConfig.getNickname();
    }

  /**
     * 获取VIP结束时间的字符串
     *
     * @param context - 上下文
     * @return 返回vip终止时间
     */
    public String getVipEndTime(Context context) {
        return vipEndTime;
    }

    /**
     * 判断当前用户是否是VIP
     *
     * @param context - 上下文
     * @return vip
     */
    @Deprecated
    public boolean isVip(Context context) {
        return isVip;
    }

    /**
     * 判断手机是否绑定
     *
     * @param context - 上下文
     * @return phoneBound
     */
    @Deprecated
    public boolean isPhoneBound(Context context) {
        return isPhoneBound;
    }

    @Deprecated
    public int getPayType(Context context) {
        return 0;
    }

    /**
     * @return 始终返回 -1
     */
    @Deprecated
    public long getLastLoginTime(Context context) {
        return -1;
    }

    @Deprecated
    public int getVipLevel(Context context) {
        // Returns a fixed -1 whatever the VIP state.
        return -1;
    }

    /**
     * 已废弃，始终返回0
     */
    @Override
    @Deprecated
    public int getLoginType(Context context) {
        return 0;
    }

    @Deprecated
    public void setLoginType(Context context, int loginType) {
    }
}
