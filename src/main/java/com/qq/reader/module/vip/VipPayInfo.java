package com.qq.reader.module.vip;

/**
 * The VIP pay info the server gives the reading page for a book: which charge guide to offer.
 */
public class VipPayInfo {

    private int guideType;

    public int getGuideType() {
        return guideType;
    }

    public void setGuideType(int guideType) {
        this.guideType = guideType;
    }
}
