package com.qq.reader.module.readpage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Splits the reading time of an online book by chapter. The reader starts it on the first chapter, switches
 * it with the footer's running reading time when the chapter changes, and adds the time of a reading span
 * when it pauses; each upload takes the chapters' times gathered since the previous one.
 */
public class ReadPageHelper implements ReadTimeHolder {

    private String bookId;

    private int currentChapterId = -1;

    /** The footer's reading time when the current chapter started counting. */
    private long mark;

    private final Map<Integer, Long> chapterTimes = new LinkedHashMap<>();

    private int chapterCount;

    public synchronized void setBookId(String bookId) {
        if (bookId != null && !bookId.equals(this.bookId)) {
            chapterTimes.clear();
            chapterCount = 0;
            currentChapterId = -1;
        }
        this.bookId = bookId;
    }

    public synchronized String getBookId() {
        return bookId;
    }

    /** How many chapters have been counted since the book was set. */
    public synchronized int getChapterCount() {
        return chapterCount;
    }

    public synchronized void startChapter(int chapterId) {
        currentChapterId = chapterId;
        mark = 0;
        chapterCount++;
    }

    /** The chapter changed; the time since the last mark goes to the chapter that was read. */
    public synchronized void switchChapter(int chapterId, long readingTime) {
        if (chapterId == currentChapterId) {
            return;
        }
        add(readingTime - mark);
        mark = readingTime;
        currentChapterId = chapterId;
        chapterCount++;
    }

    /** A reading span ended (the footer's timing stops and restarts); its time goes to the current chapter. */
    public synchronized void addReadTime(long time) {
        add(time - mark);
        mark = 0;
    }

    /** Reading resumes: the footer counts from zero again. */
    public synchronized void resume() {
        mark = 0;
    }

    private void add(long time) {
        if (currentChapterId < 0 || time <= 0) {
            return;
        }
        Long old = chapterTimes.get(currentChapterId);
        chapterTimes.put(currentChapterId, (old != null ? old : 0L) + time);
    }

    @Override
    public synchronized String getChapterReadTimeInfo() {
        if (chapterTimes.isEmpty()) {
            return "";
        }
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<Integer, Long> e : chapterTimes.entrySet()) {
                JSONObject o = new JSONObject();
                o.put("cid", e.getKey());
                o.put("time", e.getValue());
                array.put(o);
            }
        } catch (JSONException e) {
            return "";
        }
        chapterTimes.clear();
        return array.toString();
    }

    public synchronized void release() {
        chapterTimes.clear();
        chapterCount = 0;
        currentChapterId = -1;
        mark = 0;
        bookId = null;
    }
}
