package com.qq.reader.ad.dataprovider;

import java.io.Serializable;

/**
 * A reward video offer of the reading page: its ad position, its title and the ad-free time it earns.
 */
public class AdRewardVideoInfo implements Serializable {
    private long rewardVideoPositionId;
    private String videoAdTitle = "";
    private int videoAdFreeTime;

    public long getRewardVideoPositionId() {
        return rewardVideoPositionId;
    }

    public String getVideoAdTitle() {
        return videoAdTitle;
    }

    public int getVideoAdFreeTime() {
        return videoAdFreeTime;
    }
}
