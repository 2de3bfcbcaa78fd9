/*
 * Declares an empty final class with no fields or methods.
 */
package com.qq.reader.shadow.host_constant;

public final class Constant {
}
