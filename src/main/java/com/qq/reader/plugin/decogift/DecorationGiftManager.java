/*
 * Declares an empty manager class with no fields or methods.
 */
package com.qq.reader.plugin.decogift;

public class DecorationGiftManager {
}
