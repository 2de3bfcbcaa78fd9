/*
 * Declares an empty class with no fields or methods.
 */
package com.qq.reader.module.bookstore.secondpage.util;

public class MoreParams {}
