/*
 * Class with only a private constructor, so it cannot be instantiated from outside.
 */
package com.qq.reader.common.utils;

public class APIVersion {

    private APIVersion() {
    }
}
