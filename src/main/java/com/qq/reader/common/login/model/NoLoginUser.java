/*
 * A LoginUser whose user id is always the empty string.
 */
package com.qq.reader.common.login.model;


public class NoLoginUser extends LoginUser {
    @Override
    public String getUserId() {
        return "";
    }
}
