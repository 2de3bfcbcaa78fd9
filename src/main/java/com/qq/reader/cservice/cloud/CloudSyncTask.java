/*
 * Value object that names one sync task by its type, timestamp, book id and chapter id. Both
 * equals and hashCode are built on those four fields, so equal tasks collapse into one entry in
 * hash-based collections.
 */
package com.qq.reader.cservice.cloud;

public class CloudSyncTask {
    //时间戳
    private long timestamp;
    //bookid
    private int bookId;
    //章节id
    private int chapterId;
    //任务类型
    private int type;

    public long getTimestamp(){
        return this.timestamp;
    }

    public int getBookId() {
        return this.bookId;
    }

    public int getChapterId() {
        return this.chapterId;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof CloudSyncTask))
            return false;
        return this.type == ((CloudSyncTask)obj).getType() &&
                this.timestamp == ((CloudSyncTask)obj).getTimestamp()
                && this.bookId == ((CloudSyncTask)obj).getBookId() &&
                this.chapterId == ((CloudSyncTask)obj).getChapterId();
    }

    @Override
    public int hashCode() {
        int result = this.type;
        // Folds the 64-bit timestamp into 32 bits by XORing its high and low halves, the same way
        // Long.hashCode does, so the upper bits still affect the hash.
        result = 31 * result + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = 31 * result + this.bookId;
        result = 31 * result + this.chapterId;
        return result;
    }
}
