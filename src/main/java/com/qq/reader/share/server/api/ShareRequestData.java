/*
 * Mutable holder for one share request: title, text, links, image and thumbnail, mini-app settings
 * and the dismissal flag. Most setters return this, so a request can be built in one chained
 * expression, and the getters hand the stored values to whatever share code reads them. The
 * constructor gives starting values to some fields. Title, summary, shareUrl, imageUrl, thumbnail,
 * content and extraInfo start as null. buildWeiboText is the one method that derives a value: it
 * formats a tidied, shortened text into a string resource template.
 */
package com.qq.reader.share.server.api;

import android.app.Activity;
import android.graphics.Bitmap;

import com.xx.reader.R;

/**
 * 分享请求数据
 */
public class ShareRequestData {

    /**
     * Protected, unlike most fields, so a subclass can write content, maxLength and displayMode
     * directly instead of through the setters.
     */
    protected String content;
    private String title;
    protected int maxLength;
    protected int displayMode;
    private String summary;
    private String shareUrl;
    private String imageUrl;
    private String text;
    private String sourceName;
    private Bitmap thumbnail;
    private int requestCode;
    private String link;
    private int shareType;
    private String subtitle;
    private String miniAppPath;
    private boolean autoDismiss;
    private MiniAppShareEnum miniAppShareType;
    private String extraInfo;

    /**
     * sourceName and text start as empty strings, so buildWeiboText can read them before any
     * setter runs. link, subtitle and miniAppPath start null, miniAppShareType is NONE, maxLength
     * is 0, requestCode is -1 and autoDismiss is false. displayMode and shareType keep the int
     * default 0.
     */
    public ShareRequestData() {
        this.sourceName = "";
        this.text = "";
        this.link = null;
        this.subtitle = null;
        this.autoDismiss = false;
        this.miniAppPath = null;
        this.miniAppShareType = MiniAppShareEnum.NONE;
        this.maxLength = 0;
        this.requestCode = -1;
    }

    public ShareRequestData setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public ShareRequestData setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ShareRequestData setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public ShareRequestData setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        return this;
    }

    public ShareRequestData setText(String text) {
        this.text = text;
        return this;
    }

    public ShareRequestData setMiniAppShareType(MiniAppShareEnum miniAppShareType) {
        this.miniAppShareType = miniAppShareType;
        return this;
    }

    public ShareRequestData setSourceName(String sourceName) {
        this.sourceName = sourceName;
        return this;
    }

    /**
     * Returns void rather than this, so it cannot sit in a setter chain; call it as its own
     * statement.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public ShareRequestData setLink(String link) {
        this.link = link;
        return this;
    }

    public ShareRequestData setShareType(int shareType) {
        this.shareType = shareType;
        return this;
    }

    public ShareRequestData setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }


    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getMiniAppPath() {
        return miniAppPath;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public String getText() {
        return text;
    }

    public MiniAppShareEnum getMiniAppShareType() {
        return miniAppShareType;
    }

    public String getSourceName() {
        return sourceName;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getLink() {
        return link;
    }

    public int getShareType() {
        return shareType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Fills the three format arguments of the Weibo template resource in order: the source name,
     * the tidied text, then the app name read from resources.
     */
    public String buildWeiboText(Activity activity) {
        final String template = activity.getString(R.string.weibo_share_default_text_template);
        // Each newline plus any whitespace after it, repeated, collapses to one newline, which
        // drops blank lines and line indents: "a\n  \n\nb" becomes "a\nb", while spaces before a
        // newline stay.
        String text = getText().replaceAll("(\\n[\\s\\r]*)+", "\n");
        // Texts longer than 40 chars, counted after the collapse, keep their first 39 plus "...".
        // A 45-char text becomes 42 chars, and one of exactly 40 passes unchanged.
        return String.format(template, getSourceName(), text.length() > 40 ? text.substring(0, 39) + "..." : text, activity.getString(R.string.app_name));


    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    public ShareRequestData setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Like setRequestCode, this returns nothing, so it ends a chain.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public ShareRequestData setMiniAppPath(String miniAppPath) {
        this.miniAppPath = miniAppPath;
        return this;
    }

    public ShareRequestData setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    /** Extra information the share page is given beside the link (none for most shares). */
    public ShareRequestData setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public ShareRequestData setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
        return this;
    }

    public ShareRequestData setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }
}
