package com.ixlefen.cooperate.adsdk.util.debug;

/**
 * Debug switch of the ad SDK: when on, config responses are logged pretty-printed.
 */
public class AdDebug {
    public static boolean isDebug = false;
}
