package com.tencent.qmethod.monitor.config;

/**
 * A watched api's rule as a pair: what a call gets while the app is in the background, and what it
 * gets in the foreground (normal call, ban, cached value, cached value only, stored value).
 */
public enum GeneralRule {
    BACK_NORMAL_AND_FRONT_NORMAL,
    BACK_BAN_AND_FRONT_BAN,
    BACK_BAN_AND_FRONT_NORMAL,
    BACK_STORAGE_AND_FRONT_STORAGE,
    BACK_BAN_AND_FRONT_STORAGE,
    BACK_CACHE_ONLY_AND_FRONT_STORAGE,
    BACK_CACHE_AND_FRONT_CACHE,
    BACK_CACHE_AND_FRONT_NORMAL,
    BACK_BAN_AND_FRONT_CACHE,
    BACK_CACHE_ONLY_AND_FRONT_NORMAL,
    BACK_CACHE_ONLY_AND_FRONT_CACHE_ONLY,
    BACK_CACHE_ONLY_AND_FRONT_CACHE
}
