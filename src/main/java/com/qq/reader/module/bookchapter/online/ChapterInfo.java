package com.qq.reader.module.bookchapter.online;

/**
 * A chapter of an online book as the pay page and the book's pay record see it: its id and name,
 * and whether VIP reading made it free (flag 1) until the VIP end time.
 */
public class ChapterInfo {

    private long chapterId;
    private String chapterName = "";
    private int vipFreeFlag;
    private long vipEndTime;

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName == null ? "" : chapterName;
    }

    public int getVipFreeFlag() {
        return vipFreeFlag;
    }

    public void setVipFreeFlag(int vipFreeFlag) {
        this.vipFreeFlag = vipFreeFlag;
    }

    /** In milliseconds; 0 for none. */
    public long getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }
}
