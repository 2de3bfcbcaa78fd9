/*
 * Class with no members, so it holds no state and does nothing.
 */
package com.ixlefen.reader.framework.utils;

public class UINotchHelper {
}
