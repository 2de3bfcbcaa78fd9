/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixlefen.cooperate.adsdk.util;

public final class TimeUtil {
}
