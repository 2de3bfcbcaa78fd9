/*
 * Declares an empty class with no fields or methods.
 */
package com.ixlefen.cooperate.adsdk.util;

public class FileUtil {
}
