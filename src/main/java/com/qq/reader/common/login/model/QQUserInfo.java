/*
 * A LoginUser subtype that adds a private openId starting empty.
 */
package com.qq.reader.common.login.model;


public class QQUserInfo extends LoginUser {
    private String openId = "";

}
