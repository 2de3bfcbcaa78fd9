/*
 * Declares an empty utility class that has no members.
 */
package com.qq.reader.utils;

public class FileUtils {
}
