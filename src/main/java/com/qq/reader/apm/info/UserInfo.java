/*
 * Holds the current user id in a volatile static field, empty by default.
 */
package com.qq.reader.apm.info;

public class UserInfo {
    public static volatile String userId = "";
}
