package com.qq.reader.plugin.audiobook.core;

/**
 * Has no members, so there is nothing here to call.
 */
public class AesUtils {
}
