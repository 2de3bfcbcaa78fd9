/*
 * Declares an empty protocol class that has no fields or methods.
 */
package com.qq.reader.common.protocol;

public class BookCoupon {

}
