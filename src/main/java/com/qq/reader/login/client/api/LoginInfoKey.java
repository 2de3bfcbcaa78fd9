/*
 * Declares an empty public class with no fields or methods.
 */
package com.qq.reader.login.client.api;

public class LoginInfoKey {
}
