/*
 * Plain holder for a reward-video task setting: an ad id, button text, and the redShow count,
 * delay in seconds and duration in minutes.
 */
package com.qq.reader.common.mission;

public class RewardVideoTaskModel {

    private long adId;

    private String buttonDesc;

    private int redShowCount;

    private int redShowDelaySec;

    private int redShowDurationMin;

    /**
     * The label printed is RewardVideoTask, not the class name, followed by all five fields.
     */
    @Override
    public String toString() {
        return "RewardVideoTask{" +
                "adId=" + adId +
                ", buttonDesc='" + buttonDesc + '\'' +
                ", redShowCount=" + redShowCount +
                ", redShowDelaySec=" + redShowDelaySec +
                ", redShowDurationMin=" + redShowDurationMin +
                '}';
    }

}
