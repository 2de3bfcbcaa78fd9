package com.qq.reader.fixer;

/**
 * Has no members; the digits-only filename filter is DigitsOnlyFilenameFilter.
 */
public class CrashUtils {
}
