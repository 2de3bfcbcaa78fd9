/*
 * Declares an empty type with no fields or methods.
 */
package com.qq.reader.module.bookchapter.online;

public class OnlinePackage {
}
