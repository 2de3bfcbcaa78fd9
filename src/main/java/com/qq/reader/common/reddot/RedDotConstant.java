/*
 * Declares an empty class with no fields or methods.
 */
package com.qq.reader.common.reddot;

public class RedDotConstant {
}
