/*
 * An empty public class with no fields or methods.
 */
package com.qq.reader.common.monitor.debug;

public class BasicConstant {
}
