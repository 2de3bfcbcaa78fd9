/*
 * Holds a broadcast action string in a static field that is not final.
 */
package com.qq.reader.login.client.api;

public class LoginCommonConstant {
    public static String outOfDateAction = "com.xx.reader.login.out.msg.outofdate";
}
