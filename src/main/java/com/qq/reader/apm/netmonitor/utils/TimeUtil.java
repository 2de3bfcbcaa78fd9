/*
 * Declares a class with no fields or methods.
 */
package com.qq.reader.apm.netmonitor.utils;

public class TimeUtil {
}
