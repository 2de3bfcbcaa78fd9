package com.qq.reader.module.bookchapter.online;

import android.util.LongSparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chapter list of an online book as the chapter list request sent it, with the list's time
 * stamp (a newer one means the list changed). reload() asks the loader that filled it for the
 * list again.
 */
public class OnlineChapterList {

    private final String bookId;
    private final List<OnlineChapter> chapters = new ArrayList<>();
    private long timeStamp;
    private Runnable reloader;

    public OnlineChapterList(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Replaces the chapters with those of a "chapters" array of the answer, or of its "data" array
     * (the chapter list request's answer: each chapter's ccid, title, price and the user's state of
     * it, userChapterStatus 2 when bought).
     */
    public synchronized void parse(JSONObject data) {
        chapters.clear();
        if (data == null) {
            return;
        }
        timeStamp = data.optLong("timeStamp", data.optLong("updateTime"));
        JSONArray list = data.optJSONArray("chapters");
        if (list == null) {
            list = data.optJSONArray("data");
        }
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            OnlineChapter chapter = new OnlineChapter();
            chapter.setChapterId(item.optLong("ccid", item.optLong("chapterId")));
            chapter.setChapterName(item.optString("title", item.optString("chapterName")));
            chapter.setIndex(item.optInt("index", i + 1));
            chapter.setSequence(item.optLong("sequence", i + 1));
            chapter.setPrice((float) item.optDouble("price", 0));
            chapter.setPayState(item.optInt("payState", item.optInt("userChapterStatus") == 2 ? 1 : 0));
            chapter.setmBookletId(item.optString("bookletId", null));
            chapter.setBookletType(item.optInt("bookletType"));
            chapter.setChapterCommentTabSwitch(item.optInt("commentSwitch", 0) == 1);
            chapters.add(chapter);
        }
    }

    void setReloader(Runnable reloader) {
        this.reloader = reloader;
    }

    public String getBookId() {
        return bookId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public synchronized List<OnlineChapter> getChapters() {
        return Collections.unmodifiableList(new ArrayList<>(chapters));
    }

    /** The chapters' indexes by their global id (uuid, the ccid); chapters without one are left out. */
    public synchronized LongSparseArray<Integer> getUuidIndexMap() {
        LongSparseArray<Integer> map = new LongSparseArray<>();
        for (OnlineChapter chapter : chapters) {
            if (chapter.getUUID() != 0L) {
                map.put(chapter.getUUID(), chapter.getIndex());
            }
        }
        return map;
    }

    /** Loads the list from the server again; nothing happens for a list no loader filled. */
    public void reload() {
        Runnable r = reloader;
        if (r != null) {
            r.run();
        }
    }
}
