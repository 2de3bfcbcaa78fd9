/*
 * Static store of the reader as the ad SDK sees it: the host's IUserInfo and a separate token,
 * both set from outside. Each getter asks the stored IUserInfo again and caches nothing. With no
 * info set, or a null answer, the user id is null, gender falls back to BOY and login type falls
 * back to NOT_LOGIN. getUin and getUserLike return the same values as getUserId and getGender.
 */
package com.ixlefen.cooperate.adsdk.util;

import com.ixlefen.cooperate.adsdk.config.interf.IUserInfo;
import com.ixlefen.cooperate.adsdk.model.LoginType;
import com.ixlefen.cooperate.adsdk.model.UserLike;

/**
 * The signed-in reader as the host app describes it (set at init); asked again on each request.
 */
public class UserInfo {
    private static IUserInfo userInfo;
    private static String token;

    public static void setUserInfo(IUserInfo info) {
        userInfo = info;
    }

    public static void setToken(String t) {
        token = t;
    }

    public static String getToken() {
        return token;
    }

    public static String getUserId() {
        return userInfo == null ? null : userInfo.getUserId();
    }

    public static String getUin() {
        return getUserId();
    }

    public static UserLike getGender() {
        UserLike like = userInfo == null ? null : userInfo.getGender();
        return like == null ? UserLike.BOY : like;
    }

    public static UserLike getUserLike() {
        return getGender();
    }

    public static LoginType getLoginType() {
        LoginType type = userInfo == null ? null : userInfo.getLoginType();
        return type == null ? LoginType.NOT_LOGIN : type;
    }
}
