/*
 * Holds one answer of the grade request, filled by UserGradeInfoListener and read by
 * UserLevelPresenter: the tier and stars, the member state, the privilege list as raw JSON text,
 * and whether the gift tip shows.
 */
package com.qq.reader.module.usercenter.model;

public class UserGradeInfo {

    private GrowLevel level;

    private long time;

    //用户的权益列表
    private String powerList;

    private String redTab;

    private String rankInfo;

    private String giftImage;
    private int vipStatus;
    private int showGift;

    /** The user's tier and stars (the answer's growlevel); the same as getLevel. */
    public GrowLevel getGradeLevel() {
        return level;
    }

    /** 1 when the answer asks for the gift's red tip. */
    public int getShowGift() {
        return showGift;
    }

    public GrowLevel getLevel() {
        return level;
    }

    /**
     * Raw JSON array text; UserLevelPresenter.parsePrivileges turns it into one PrivilegeInfo per
     * tier, and empty text yields an empty list.
     */
    public String getPowerList() {
        return powerList;
    }

    /**
     * As the bottom bar reads it, 0 means not a member.
     */
    public int getVipStatus() {
        return vipStatus;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    public void setLevel(GrowLevel level) {
        this.level = level;
    }

    public void setShowGift(int showGift) {
        this.showGift = showGift;
    }

    public void setPowerList(String powerList) {
        this.powerList = powerList;
    }

    public void setRankInfo(String rankInfo) {
        this.rankInfo = rankInfo;
    }

    public void setRedTab(String redTab) {
        this.redTab = redTab;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

}
