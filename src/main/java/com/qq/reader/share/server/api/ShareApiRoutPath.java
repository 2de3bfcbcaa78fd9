/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.qq.reader.share.server.api;

public class ShareApiRoutPath {
}
