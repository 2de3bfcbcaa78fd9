package com.qq.reader.common.login.model;

import com.qq.reader.login.client.api.model.LoginUser;

/**
 * Adds no members, so a WeChat login is told apart from other LoginUser kinds only by its type.
 */
public class WXUserInfo extends LoginUser {

}
