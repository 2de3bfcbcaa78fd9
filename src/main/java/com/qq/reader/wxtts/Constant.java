/*
 * Declares an empty public class in the wxtts package with no members.
 */
package com.qq.reader.wxtts;

public class Constant {
}
