/*
 * Flags that say which buttons and texts the panel shows, handed to reportExposure together with a
 * mode. mode starts at 0. Price, buy one, user paid and buy two start as shown, and the rest start
 * hidden. showCard and showUserPaid have no setter, so they always keep their defaults of false
 * and true. The setters change the object in place, so a caller that reuses one instance carries
 * every earlier flag into the next report.
 */
package com.qq.reader.module.batDownload.view;

/**
 * 批量订阅弹窗里的按钮和文案是否显示的参数区分包装类
 */
public class BuyBtnParam {
    public int getMode() {
        return mode;
    }

    /**
     * Set by callers, e.g. 1 and then 2 for two exposure reports of the same panel.
     */
    private int mode = 0;

    private boolean showBalance;

    private boolean showVoucher;

    private boolean showCard;

    public boolean isShowBalance() {
        return showBalance;
    }

    public boolean isShowUserPaid() {
        return showUserPaid;
    }

    public boolean isShowVoucher() {
        return showVoucher;
    }

    public boolean isShowCard() {
        return showCard;
    }

    public boolean isShowBuyOne() {
        return showBuyOne;
    }

    public boolean isShowFreeCoin() {
        return showFreeCoin;
    }

    public boolean isShowBuyTwo() {
        return showBuyTwo;
    }

    public boolean isShowCoupon() {
        return showCoupon;
    }

    public boolean isShowPrice() {
        return showPrice;
    }

    public boolean isShowDiscount() {
        return showDiscount;
    }

    private boolean showFreeCoin;

    private boolean showCoupon;

    private boolean showPrice = true;

    private boolean showBuyOne = true;

    private boolean showDiscount;

    private boolean showUserPaid = true;

    private boolean showBuyTwo = true;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setShowBalance(boolean showBalance) {
        this.showBalance = showBalance;
    }

    public void setShowVoucher(boolean showVoucher) {
        this.showVoucher = showVoucher;
    }

    public void setShowBuyOne(boolean showBuyOne) {
        this.showBuyOne = showBuyOne;
    }

    public void setShowFreeCoin(boolean showFreeCoin) {
        this.showFreeCoin = showFreeCoin;
    }

    public void setShowBuyTwo(boolean showBuyTwo) {
        this.showBuyTwo = showBuyTwo;
    }

    public void setShowCoupon(boolean showCoupon) {
        this.showCoupon = showCoupon;
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    public void setShowDiscount(boolean showDiscount) {
        this.showDiscount = showDiscount;
    }
}
