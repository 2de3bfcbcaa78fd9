/*
 * Declares an empty class that holds no fields or methods.
 */
package com.qq.reader.widget.kol;

public class DataUtils {
}
