/*
 * Declares an empty class with no fields or methods.
 */
package com.qq.reader.module.bookstore.qnative.util;

public class PaletteComponentUtil {


}
