/*
 * Gives the ad SDK the current user's ID, nickname, login type and reading preference. Every call
 * reads fresh from LoginManager or the reading-preference config, with nothing cached. With no
 * logged-in user, the ID and nickname are empty strings and the login type falls back to
 * SimpleUserInfo's default.
 */
package com.qq.reader.ad.config;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.Init;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.ixlefen.cooperate.adsdk.config.SimpleUserInfo;
import com.ixlefen.cooperate.adsdk.model.LoginType;
import com.ixlefen.cooperate.adsdk.model.UserLike;

public class QRUserInfo extends SimpleUserInfo {

    @Override
    public String getUserId() {
        return getLoginUserId();
    }

    @Override
    public UserLike getGender() {
        return getUserLike();
    }

    @Override
    public LoginType getLoginType() {
        LoginUser loginUser = LoginManager.getLoginUser();
        if (loginUser != null) {
            return toLoginType(loginUser.getLoginTypeCode());
        }
        // When no user object exists, the superclass decides the type; toLoginType(-1) is not used
        // for this case.
        return super.getLoginType();
    }

    @Override
    public String getNickname() {
        return getLoginUserName();
    }

    // 1: QQ, 2: WeChat, -1: not logged in
    public static LoginType toLoginType(int type){
        // Any code other than 1, 2 or -1 (for example 0 or 3) becomes LOGIN_OTHER rather than
        // NOT_LOGIN.
        if(type == 1){
            return LoginType.LOGIN_QQ;
        }else if(type == 2){
            return LoginType.LOGIN_WX;
        }else if(type == -1){
            return LoginType.NOT_LOGIN;
        }
       return LoginType.LOGIN_OTHER;
    }

    public static String getLoginUserName() {
        LoginUser loginuser = LoginManager.getLoginUser();
        if (loginuser != null) {
            return loginuser.getNickname();
        }
        return "";
    }

    public static UserLike getUserLike(){
        // Preference 1, 2 and 3 map to BOY, GIRL and PUBLISH; any other value, such as 0, falls
        // back to BOY.
        int gender = Config.UserConfig.getReadPreference(Init.getContext());
        if (gender == 1) {
            return UserLike.BOY;
        } else if (gender == 2) {
            return UserLike.GIRL;
        } else if (gender == 3) {
            return UserLike.PUBLISH;
        }
        return UserLike.BOY;
    }

    public static String getLoginUserId() {
        LoginUser loginuser = LoginManager.getLoginUser();
        if (loginuser != null) {
            return loginuser.getUserId();
        }
        return "";
    }
}
