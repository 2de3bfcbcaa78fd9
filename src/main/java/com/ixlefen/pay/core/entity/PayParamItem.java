/*
 * Holds one order's parameters. The constructor fills seven inherited fields, and the fields
 * declared here are exposed only through getters.
 */
package com.ixlefen.pay.core.entity;

/** One order to place: account, pay channel, coins and money, and what is bought. */
public class PayParamItem extends ActivityConfigItem {

    private String memo;
    private String phoneNum;
    private String cardSn;
    private String cardPassword;
    private String orderNo;
    private int appType;
    private String itemId;
    private long timeExpire;
    private int unPayOrderLimit;
    private long unPayOrderTime;

    /**
     * Stores the seven arguments in the inherited fields exactly as given, with no checks. A null
     * guid or key, or a zero amount, is kept unchanged. ywAmount is a long and amount a float, so
     * the coin count and the money amount are held in separate types and are not converted into
     * each other here.
     */
    public PayParamItem(String ywGuid, String ywKey, int channelId, int channelType, long ywAmount, float amount, int ver) {
        this.ywGuid = ywGuid;
        this.ywKey = ywKey;
        this.channelId = channelId;
        this.channelType = channelType;
        this.ywAmount = ywAmount;
        this.amount = amount;
        this.ver = ver;
    }

    public String getMemo() {
        return memo;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getCardSn() {
        return cardSn;
    }

    public String getCardPassword() {
        return cardPassword;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getAppType() {
        return appType;
    }

    public String getItemId() {
        return itemId;
    }

    public long getTimeExpire() {
        return timeExpire;
    }

    public int getUnPayOrderLimit() {
        return unPayOrderLimit;
    }

    public long getUnPayOrderTime() {
        return unPayOrderTime;
    }
}
