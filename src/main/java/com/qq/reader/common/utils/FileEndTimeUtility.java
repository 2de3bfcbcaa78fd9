/*
 * Declares a utility class with no fields or methods.
 */
package com.qq.reader.common.utils;

public class FileEndTimeUtility
{
}
