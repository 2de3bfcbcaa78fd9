package com.ixlefen.cooperate.adsdk.core.config;

/***
 * Ad  configure
 */
public final class AdConfig {

}
