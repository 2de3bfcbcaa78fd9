package com.qq.reader.module.readpage.business.paragraphcomment;

import com.qq.reader.module.readpage.ReadTimeHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reading time spent on a paragraph's comment page: the paragraph and the chapter it belongs to, and the
 * time read there. The reader uploads it as reading time from the paragraph comment page, with the
 * paragraph's id.
 */
public class ParagraphReadTimeInfo implements ReadTimeHolder {

    private final int paragraphId;

    private final int chapterId;

    private long readTime;

    public ParagraphReadTimeInfo(int paragraphId, int chapterId) {
        this.paragraphId = paragraphId;
        this.chapterId = chapterId;
    }

    public int getParagraphId() {
        return paragraphId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public synchronized void addReadTime(long time) {
        if (time > 0) {
            readTime += time;
        }
    }

    @Override
    public synchronized String getChapterReadTimeInfo() {
        if (readTime <= 0) {
            return "";
        }
        try {
            JSONObject o = new JSONObject();
            o.put("cid", chapterId);
            o.put("time", readTime);
            readTime = 0;
            return new JSONArray().put(o).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
