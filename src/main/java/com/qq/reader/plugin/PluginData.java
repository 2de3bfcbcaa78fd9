package com.qq.reader.plugin;

/**
 * One plugin (a font, a skin, the PDF reader) as the plugin screens and handlers see it: its id and name,
 * the version installed and the latest one offered, the url its file downloads from, what the list shows
 * (file size text, price, free type, buy state, pictures) and its state.
 * <p>
 * States, as the handlers and screens read them: 1 not downloaded, 2 downloading, 3 download paused,
 * 4 installed and ready, 5 to download again, 7 a newer version is offered, 8 failed (retry).
 */
public class PluginData {
    private String id;
    private String name;
    private String installedVersion = "";
    private String latestVersion = "";
    private String downloadUrl;
    private String fileSize = "";
    private String price = "";
    private String freeType;
    private int buyState;
    private String imageUrl;
    private String iconUrl;
    private int state = 1;

    public PluginData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The installed version ("" while none is installed). */
    public String getVersion() {
        return installedVersion;
    }

    public void setInstalledVersion(String installedVersion) {
        this.installedVersion = installedVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /** "0" free, "1" paid, "2" free for a limited time. */
    public String getFreeType() {
        return freeType;
    }

    public void setFreeType(String freeType) {
        this.freeType = freeType;
    }

    /** 1 once bought. */
    public int getBuyState() {
        return buyState;
    }

    public void setBuyState(int buyState) {
        this.buyState = buyState;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getStatus() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
