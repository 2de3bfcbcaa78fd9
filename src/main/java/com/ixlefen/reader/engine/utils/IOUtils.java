/*
 * Empty utility class with no members.
 */
package com.ixlefen.reader.engine.utils;

public class IOUtils {
}
