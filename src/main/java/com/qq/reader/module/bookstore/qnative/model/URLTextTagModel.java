/*
 * Declares an empty model type with no fields or behavior.
 */
package com.qq.reader.module.bookstore.qnative.model;

public class URLTextTagModel {
}
