package com.ixlefen.cooperate.adsdk.model;

/**
 * Marker base of the ad SDK's data beans (kept whole by the shrinker, read by Gson).
 */
public class ProguardKeeper {
}
