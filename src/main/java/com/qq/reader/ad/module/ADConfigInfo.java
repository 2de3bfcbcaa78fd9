/*
 * A plain mutable holder for one slot's configuration: each field starts at the Java default
 * (null, 0 or false) until its setter is called, and no getter checks, converts or defaults a
 * value.
 */
package com.qq.reader.ad.module;

/**
 * Configuration of one ad slot as the server gives it: ids, the report dimensions (form, type,
 * vip state, chapter, origin3) and the refresh and vip-guide switches.
 */
public class ADConfigInfo {
    /**
     * Zero until set; both ids are kept as given, the numeric one as a long and tencentId as text.
     */
    private long adId;
    private String cl;
    private String tencentId;
    private String form;
    private String type;
    /**
     * Kept as text, not a boolean, so it holds whatever value is set for the vip state.
     */
    private String isVip;
    private long chapterId;
    private String origin3;
    private int refreshType;
    /**
     * Seconds, as the name gives them; stored as set, so a config whose setter was never called
     * reads 0.
     */
    private int refreshIntervalSeconds;
    /**
     * False by default, so the vip guide stays off until the setter turns it on.
     */
    private boolean vipGuideEnabled;

    public long getAdId() { return adId; }
    public void setAdId(long adId) { this.adId = adId; }

    public String getCl() { return cl; }
    public void setCl(String cl) { this.cl = cl; }

    public String getTencentId() { return tencentId; }
    public void setTencentId(String tencentId) { this.tencentId = tencentId; }

    public String getForm() { return form; }
    public void setForm(String form) { this.form = form; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getIsVip() { return isVip; }
    public void setIsVip(String isVip) { this.isVip = isVip; }

    public long getChapterId() { return chapterId; }
    public void setChapterId(long chapterId) { this.chapterId = chapterId; }

    public String getOrigin3() { return origin3; }
    public void setOrigin3(String origin3) { this.origin3 = origin3; }

    /** 1: the slot refreshes on a timer. */
    public int getRefreshType() { return refreshType; }
    public void setRefreshType(int refreshType) { this.refreshType = refreshType; }

    public int getRefreshIntervalSeconds() { return refreshIntervalSeconds; }
    public void setRefreshIntervalSeconds(int refreshIntervalSeconds) { this.refreshIntervalSeconds = refreshIntervalSeconds; }

    public boolean isVipGuideEnabled() { return vipGuideEnabled; }
    public void setVipGuideEnabled(boolean vipGuideEnabled) { this.vipGuideEnabled = vipGuideEnabled; }
}
