package com.ixlefen.cooperate.adsdk.model;

import androidx.annotation.Nullable;

/**
 * Context of an ad that has no platform yet (failures before a platform was chosen).
 */
public class DefaultContextInfo extends AdContextInfo {
    public DefaultContextInfo(@Nullable AdConfigDataResponse.AdPositionBean.StrategyBean selectedStrategy) {
        super(selectedStrategy);
    }

    @Override
    public int getPlatform() {
        return -1;
    }
}
