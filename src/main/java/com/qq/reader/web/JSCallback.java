/*
 * Declares a single callback that takes a string and an arbitrary value.
 */
package com.qq.reader.web;

public interface JSCallback {
    void callback(String str, Object obj);
}
