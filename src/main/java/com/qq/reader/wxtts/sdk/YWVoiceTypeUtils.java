/*
 * Declares a public class with no fields or methods.
 */
package com.qq.reader.wxtts.sdk;

public class YWVoiceTypeUtils {
}
