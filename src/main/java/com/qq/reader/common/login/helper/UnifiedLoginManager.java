/*
 * Declares an empty public class with no members or behaviour.
 */
package com.qq.reader.common.login.helper;

public class UnifiedLoginManager {}
