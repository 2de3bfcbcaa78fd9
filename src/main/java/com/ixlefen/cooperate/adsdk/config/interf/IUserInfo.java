package com.ixlefen.cooperate.adsdk.config.interf;

import com.ixlefen.cooperate.adsdk.model.LoginType;
import com.ixlefen.cooperate.adsdk.model.UserLike;

/***
 * 用户信息
 */
public interface IUserInfo {

    /***
     * 用户ID
     */
    String getUserId();

    /***
     * 性别
     */
    UserLike getGender();

    /***
     * 昵称
     */
    String getNickname();

    /***
     * 登录类型
     */
    LoginType getLoginType();

}
