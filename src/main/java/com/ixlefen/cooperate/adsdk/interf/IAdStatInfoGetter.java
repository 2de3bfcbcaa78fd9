package com.ixlefen.cooperate.adsdk.interf;

import java.util.Map;

/**
 * Gives the stat parameters (dsp, returnid, trace...) of the ad position shown.
 */
public interface IAdStatInfoGetter {
    Map<String, String> getAdStatPositionInfo();
}
