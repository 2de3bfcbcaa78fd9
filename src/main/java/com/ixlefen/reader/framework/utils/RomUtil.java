/*
 * Empty class with no fields or methods; it only declares the type.
 */
package com.ixlefen.reader.framework.utils;

public class RomUtil {
}
