/*
 * Mutable holder for one medal's data, filled through setters and read through getters.
 * MedalPopupDataManager queues these objects and uses the id to tell them apart, and MedalUtils
 * reads them to draw the share picture.
 */
package com.qq.reader.module.medal;

public class Medal {
    /**
     * MedalPopupDataManager compares this key with equals to reject duplicates and to find entries
     * to remove, so it must be non-null when those methods run.
     */
    private String medalId;
    /**
     * Becomes the user part of the QR link on the share picture. When it is empty, MedalUtils uses
     * the logged-in user's id instead.
     */
    private String owerUserId;
    private String medalName;
    /**
     * Image address fetched for the share picture. An empty value, or a fetch that returns no
     * bitmap, aborts the whole picture.
     */
    private String medalIcon;
    private String medalIntro;
    private String medalText;
    private String medalQurl;
    private String startTime;
    private String endTime;
    private int medalSubType;
    private boolean obtain;
    /**
     * Passed to java.util.Date, so it is read as milliseconds since the epoch. It is then printed
     * as yyyy.MM.dd in the device time zone; for example, 0 in a UTC zone gives 1970.01.01.
     */
    private long createTime;
    /**
     * Zero means the medal has no rank. The share picture then hides the side images and shows the
     * divider. Any other value is printed into the rank line.
     */
    private int rank;
    private String bookDetailQurl;


    public String getBookDetailQurl() {
        return bookDetailQurl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getMedalIcon() {
        return medalIcon;
    }

    public String getMedalId() {
        return medalId;
    }

    public String getMedalIntro() {
        return medalIntro;
    }

    public String getMedalName() {
        return medalName;
    }

    public String getMedalQurl() {
        return medalQurl;
    }

    public int getMedalSubType() {
        return medalSubType;
    }

    public String getMedalText() {
        return medalText;
    }

    public String getOwerUserId() {
        return owerUserId;
    }

    public int getRank() {
        return rank;
    }

    public String getStartTime() {
        return startTime;
    }

    public boolean isObtain() {
        return obtain;
    }


    public void setBookDetailQurl(String bookDetailQurl) {
        this.bookDetailQurl = bookDetailQurl;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setMedalIcon(String medalIcon) {
        this.medalIcon = medalIcon;
    }

    public void setMedalId(String medalId) {
        this.medalId = medalId;
    }

    public void setMedalIntro(String medalIntro) {
        this.medalIntro = medalIntro;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    public void setMedalQurl(String medalQurl) {
        this.medalQurl = medalQurl;
    }

    public void setMedalSubType(int medalSubType) {
        this.medalSubType = medalSubType;
    }

    public void setMedalText(String medalText) {
        this.medalText = medalText;
    }

    public void setObtain(boolean obtain) {
        this.obtain = obtain;
    }

    public void setOwerUserId(String owerUserId) {
        this.owerUserId = owerUserId;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
