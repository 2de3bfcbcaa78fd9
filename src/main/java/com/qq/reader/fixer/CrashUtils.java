package com.qq.reader.fixer;

/**
 * Has no members; the digits-only filename filter is CrashUtils$1.
 */
public class CrashUtils {
}
