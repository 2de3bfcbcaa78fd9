/*
 * An empty public class with no fields, constructors or methods declared.
 */
package com.qq.reader.utils;

public class CommonImageNetConfig {
}
