package com.qq.reader.ad.dataprovider;

/**
 * Where the ad VIP's tip shows: on a charged chapter, on a free chapter (the book's "vip" ad rule
 * names them).
 */
public class AdVipTipConfig {
    private final boolean chargeChapterToast;
    private final boolean freeChapterToast;

    public AdVipTipConfig(boolean chargeChapterToast, boolean freeChapterToast) {
        this.chargeChapterToast = chargeChapterToast;
        this.freeChapterToast = freeChapterToast;
    }

    public boolean isChargeChapterToast() {
        return chargeChapterToast;
    }

    public boolean isFreeChapterToast() {
        return freeChapterToast;
    }
}
