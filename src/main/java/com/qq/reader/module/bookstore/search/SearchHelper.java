/*
 * Declares a public class with no fields or methods.
 */
package com.qq.reader.module.bookstore.search;

public class SearchHelper {
}
