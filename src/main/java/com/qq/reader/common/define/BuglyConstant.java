/*
 * Declares an empty class with no fields or methods.
 */
package com.qq.reader.common.define;

public class BuglyConstant {
}
