package com.qq.reader.common.login;

/**
 * 二次验证登录监听
 */
public interface ReaderVerifyLoginListener {

}
