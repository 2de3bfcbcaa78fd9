/*
 * Empty placeholder class with no constants or members declared.
 */
package com.qq.reader.common.define;

public class NotificationType {
}
