/*
 * Declares an empty utility class with no fields or methods.
 */
package com.ixlefen.cooperate.adsdk.util;

public class AdCommonUtils {

}
