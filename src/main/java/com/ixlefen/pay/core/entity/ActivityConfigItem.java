/*
 * Mutable bean for a pay request. The public constructor sets the account guid and key, charge
 * type, product type code and version. Other fields hold channel, amounts, product, gear, ad
 * source and month-pay data, and a map holds extra string parameters that are serialized as one
 * JSON object. Fields are protected and several have no setter here, so only subclasses or
 * same-package code can fill channelId, channelType, the two amounts, noticeUrl, ibex and
 * firstSave.
 */
package com.ixlefen.pay.core.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The account and the kind of charge a pay request is about, with its extra parameters. */
public class ActivityConfigItem {

    protected String ywGuid;
    protected String ywKey;
    /**
     * Common until the public constructor or setMonthPay sets another value; the no-argument
     * constructor keeps it.
     */
    protected ChargeType chargeType = ChargeType.Common;
    protected int productType;
    protected int ver;
    protected int channelId;
    protected int channelType;
    protected long ywAmount;
    protected float amount;
    protected String productId;
    protected String gearId;
    protected String fromAd;
    protected String noticeUrl;
    protected String q36;
    protected String ibex;
    protected int firstSave;
    protected int monthPayDays;
    protected boolean monthPay;
    protected final Map<String, String> extMap = new HashMap<>();

    /**
     * For subclasses and the package; it leaves guid, key, product type and version unset.
     */
    protected ActivityConfigItem() {
    }

    public ActivityConfigItem(String ywGuid, String ywKey, ChargeType chargeType, ProductType productType, int ver) {
        this.ywGuid = ywGuid;
        this.ywKey = ywKey;
        this.chargeType = chargeType;
        // Only the enum's code is stored, so getProductType returns that int rather than the
        // ProductType; a null productType throws here.
        this.productType = productType.getCode();
        this.ver = ver;
    }

    public void putExtMap(String key, String value) {
        extMap.put(key, value);
    }

    public String getExtMapJsonString() {
        // Builds a new JSON object from the map on each call; an empty map gives {}.
        return new JSONObject(extMap).toString();
    }

    public String getYWGuid() {
        return ywGuid;
    }

    public String getYWKey() {
        return ywKey;
    }

    public ChargeType getChargeType() {
        return chargeType;
    }

    public int getProductType() {
        return productType;
    }

    public int getVer() {
        return ver;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getChannelType() {
        return channelType;
    }

    public long getYWAmount() {
        return ywAmount;
    }

    public float getAmout() {
        return amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getGearId() {
        return gearId;
    }

    public void setGearId(String gearId) {
        this.gearId = gearId;
    }

    public String getFromAd() {
        return fromAd;
    }

    public void setFromAd(String fromAd) {
        this.fromAd = fromAd;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public String getQ36() {
        return q36;
    }

    public void setQ36(String q36) {
        this.q36 = q36;
    }

    public String getIbex() {
        return ibex;
    }

    public int getFirstSave() {
        return firstSave;
    }

    public int getMonthPayDays() {
        return monthPayDays;
    }

    public void setMonthPayDays(int monthPayDays) {
        this.monthPayDays = monthPayDays;
    }

    public boolean isMonthPay() {
        return monthPay;
    }

    /**
     * Month pay and charge type change together; passing a null chargeType stores null over the
     * Common default.
     */
    public void setMonthPay(boolean monthPay, ChargeType chargeType) {
        this.monthPay = monthPay;
        this.chargeType = chargeType;
    }
}
