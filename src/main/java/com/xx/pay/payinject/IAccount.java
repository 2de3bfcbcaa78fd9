package com.xx.pay.payinject;

import android.app.Activity;
import android.content.Context;

/**
 * @Description: 账号信息
 */
public interface IAccount {
  /**
   * 获取登录类型
   */
  int getLoginType();

  /**
   * Stores the login type. Implementations should return this value from getLoginType.
   */
  void setLoginType(int loginType);


  /**
   * 帐号委派登录
   */
  void login(Activity context);

  /**
   * 获取版本号
   */
  int getVersionCode();

  /**
   * 获取String Token
   */
  String getToken();

  /**
   * 获取当前的接入方ID
   */
  int getAppId();

  /**
   * 获取用户ID
   */
  String getUserId();

  /**
   * 获取当前登陆的用户的 nickName
   */
  String getNickName();

  /**
   * 获取登录状态
   *
   * @return true则已登录, false则未登录
   */
  boolean isLogin(Context context);


  /**
   * 获取昵称
   */
  String getUserName();

  /**
   * 获取头像下载地址
   */
  String getAvatarUrl();
}
