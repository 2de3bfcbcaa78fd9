/*
 * Declares an empty interface that holds no constants or methods.
 */
package com.qq.reader.weiboapi;

public interface WeiBoConstants {
}
