/*
 * Declares an empty public class with no members.
 */
package com.qq.reader.ad;

public class AdPositionConstant {
}
