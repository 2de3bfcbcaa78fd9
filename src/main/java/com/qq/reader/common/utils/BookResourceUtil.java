/*
 * Holds only an empty static nested class, BookResourceEntity.
 */
package com.qq.reader.common.utils;

public class BookResourceUtil {

    public static class BookResourceEntity {
    }

}
