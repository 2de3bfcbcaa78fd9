/*
 * Default IUserInfo for a user who is not logged in, with gender UserLike.BOY and an empty user id
 * and nickname; override these methods when real user data exists.
 */
package com.ixlefen.cooperate.adsdk.config;

import com.ixlefen.cooperate.adsdk.config.interf.IUserInfo;
import com.ixlefen.cooperate.adsdk.model.LoginType;
import com.ixlefen.cooperate.adsdk.model.UserLike;

/***
 * 使用这个类的话，默认是未登录，性别是男性，如果用户信息改变了请自己修改这个类里的实现
 */
public class SimpleUserInfo implements IUserInfo {

    @Override
    public UserLike getGender() {
        return UserLike.BOY;
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.NOT_LOGIN;
    }

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public String getNickname() {
        return "";
    }
}
