/*
 * Declares an empty constant holder class with no members.
 */
package com.qq.reader.common.login.define;

public class LoginConstant {}
