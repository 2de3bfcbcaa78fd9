/*
 * Reports a feature switch that is fixed to return false.
 */
package com.ixlefen.cooperate.adsdk.util;

public class FlavorUtils {

    public static boolean isFlavorEnabled() {
        return false;
    }
}
