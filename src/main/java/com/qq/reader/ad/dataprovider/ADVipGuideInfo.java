package com.qq.reader.ad.dataprovider;

import java.io.Serializable;

/**
 * The VIP guide of a reading-page ad slot: its text, whether it is hidden, and the offer it names
 * (price in yuan and book coins, open time and its unit: 0 days, otherwise minutes).
 */
public class ADVipGuideInfo implements Serializable {
    private boolean guideHidden;
    private String guideText = "";
    private String costYuan = "";
    private int costBookCoin;
    private int openTime;
    private int openTimeUnit;

    public boolean isGuideHidden() {
        return guideHidden;
    }

    public String getGuideText() {
        return guideText;
    }

    public String getCostYuan() {
        return costYuan;
    }

    public int getCostBookCoin() {
        return costBookCoin;
    }

    public int getOpenTime() {
        return openTime;
    }

    public int getOpenTimeUnit() {
        return openTimeUnit;
    }
}
