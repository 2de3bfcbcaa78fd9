/*
 * Empty class with no fields or methods.
 */
package com.qq.reader.module.bookdetail;

public class BookDetailConstant {

}
