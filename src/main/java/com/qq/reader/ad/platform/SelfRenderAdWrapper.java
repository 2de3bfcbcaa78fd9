package com.qq.reader.ad.platform;

import com.ixlefen.cooperate.adsdk.model.NativeAdParamWrapper;

/**
 * A self-rendered ad that a reading-page handler holds: the ad SDK's data and the ad's state
 * (1 loaded, 2 load failed, 3 rendering, 5 render failed, 6 exposed) and how often it was shown.
 */
public class SelfRenderAdWrapper {
    public NativeAdParamWrapper adData;
    private int status;
    private int showCount;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    /** Used once it was shown on a page. */
    public boolean isUsed() {
        return showCount > 0;
    }
}
