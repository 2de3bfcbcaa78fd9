package com.qq.reader.module.rookie.model;

import org.json.JSONObject;

/**
 * A new-user popup (a web page shown over the reader) for a screen position, with the chapters
 * it applies to: only free chapters, only pay chapters, or from a chapter index on.
 */
public class RookieItem {

    public int id;
    public String position = "";
    public String title = "";
    public String url = "";
    public boolean onlyFree;
    public boolean onlyPayChapter;
    /** The first chapter index it shows on; 0 or less for any. */
    public int fromChapter;

    public static RookieItem parse(JSONObject json) {
        RookieItem item = new RookieItem();
        item.id = json.optInt("id");
        item.position = json.optString("position");
        item.title = json.optString("title");
        item.url = json.optString("url");
        item.onlyFree = json.optInt("onlyFree", 0) == 1;
        item.onlyPayChapter = json.optInt("onlyPayChapter", 0) == 1;
        item.fromChapter = json.optInt("fromChapter", 0);
        return item;
    }

    /** Whether it applies to a chapter of this kind; a chapterIndex below 0 is not checked. */
    public boolean matches(boolean isFree, int chapterIndex, boolean isPayChapter) {
        if (onlyFree && !isFree) {
            return false;
        }
        if (onlyPayChapter && !isPayChapter) {
            return false;
        }
        return chapterIndex < 0 || fromChapter <= 0 || chapterIndex >= fromChapter;
    }
}
