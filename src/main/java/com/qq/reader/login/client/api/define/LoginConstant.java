package com.qq.reader.login.client.api.define;

/**
 * 登录模块使用的常量
 */
public class LoginConstant {
}
