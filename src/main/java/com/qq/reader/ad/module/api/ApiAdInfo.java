/*
 * A mutable carrier for one API ad: setters fill the click behaviour, app details and per-event
 * tracking lists, and getters hand the same values back without copying or checking. Touch
 * positions live in a single ClickPoint created with the ad, so a caller records them by calling
 * setDown and setUp on the object that getClickPoint returns. Every field but clickPoint is null,
 * 0 or 0f until set.
 */
package com.qq.reader.ad.module.api;

import java.util.List;

/**
 * An ad served through the ad API: what a click does (open a link or an app), the app to fetch,
 * the tracking urls of each event, and where on the ad view the user touched.
 */
public class ApiAdInfo {

    /** Touch coordinates on the ad view, in pixels. */
    public static class ClickPoint {
        /**
         * The x and y of each pair always change together through setDown or setUp; all four stay
         * 0f until a touch is recorded.
         */
        private float downX;
        private float downY;
        private float upX;
        private float upY;

        public float getDownX() {
            return downX;
        }

        public float getDownY() {
            return downY;
        }

        public float getUpX() {
            return upX;
        }

        public float getUpY() {
            return upY;
        }

        /**
         * Called for the touch down; a later call overwrites the earlier point, so only the latest
         * down is kept.
         */
        public void setDown(float x, float y) {
            downX = x;
            downY = y;
        }

        /**
         * Same for the lifting touch; with setDown it gives the start and end of one tap, e.g.
         * down (10, 20) and up (12, 21).
         */
        public void setUp(float x, float y) {
            upX = x;
            upY = y;
        }
    }

    private int actType;
    private int landingType;
    private int fallbackType;
    private String landingUrl;
    private String fallbackUrl;
    private String deeplink;
    private String downloadUrl;
    private String packageName;
    private String appName;
    private String iconUrl;
    private String clickId;
    /**
     * Width and height change only together through setSize; both are 0f before it is called.
     */
    private float width;
    private float height;
    /**
     * Final and created here, so getClickPoint returns the same object for the ad's whole life and
     * never null.
     */
    private final ClickPoint clickPoint = new ClickPoint();
    /**
     * Each tracking list is stored as the very list passed in, so changes the caller makes to it
     * later show up here; null until set.
     */
    private List<String> showUrls;
    private List<String> clickUrls;
    private List<String> downloadStartUrls;
    private List<String> downloadFinishUrls;
    private List<String> installFinishUrls;
    private List<String> activateUrls;

    /** 0: open the landing link, 1: open or fetch an app. */
    public int getActType() {
        return actType;
    }

    public void setActType(int actType) {
        this.actType = actType;
    }

    /** 1: the landing url answers with the real link (and click id) to open. */
    public int getLandingType() {
        return landingType;
    }

    public void setLandingType(int landingType) {
        this.landingType = landingType;
    }

    /** 2: a failed deeplink opens fallbackUrl instead of the landing url. */
    public int getFallbackType() {
        return fallbackType;
    }

    public void setFallbackType(int fallbackType) {
        this.fallbackType = fallbackType;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getClickId() {
        return clickId;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    /** Size of the ad view, in pixels. */
    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Replaces both sizes in one call, e.g. setSize(640f, 360f) makes getWidth 640 and getHeight
     * 360.
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the live object, not a copy, so setDown and setUp on it change this ad's recorded
     * touch.
     */
    public ClickPoint getClickPoint() {
        return clickPoint;
    }

    public List<String> getShowUrls() {
        return showUrls;
    }

    public void setShowUrls(List<String> showUrls) {
        this.showUrls = showUrls;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public void setClickUrls(List<String> clickUrls) {
        this.clickUrls = clickUrls;
    }

    public List<String> getDownloadStartUrls() {
        return downloadStartUrls;
    }

    /**
     * Like the other url setters, this replaces the whole list; passing null clears it.
     */
    public void setDownloadStartUrls(List<String> urls) {
        this.downloadStartUrls = urls;
    }

    public List<String> getDownloadFinishUrls() {
        return downloadFinishUrls;
    }

    public void setDownloadFinishUrls(List<String> urls) {
        this.downloadFinishUrls = urls;
    }

    public List<String> getInstallFinishUrls() {
        return installFinishUrls;
    }

    public void setInstallFinishUrls(List<String> urls) {
        this.installFinishUrls = urls;
    }

    public List<String> getActivateUrls() {
        return activateUrls;
    }

    public void setActivateUrls(List<String> urls) {
        this.activateUrls = urls;
    }
}
