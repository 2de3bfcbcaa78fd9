package com.qq.reader.framework.mark;

import com.qq.reader.common.utils.Utility;
import com.xx.reader.bookshelf.model.Mark;

import java.io.Serializable;

/**
 * A bookmark the user set in a book (type 7): besides the mark's place it keeps the chapter (id
 * from 1) and the offset in that chapter, so it is found again after the chapters' files change.
 */
public class UserMark extends Mark implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The type of a user's bookmark. */
    public static final int TYPE_USER = 7;

    private int chapterId;
    private long chapterOffset;

    public UserMark(String id, long fileLength, String bookName) {
        mType = TYPE_USER;
        mId = id;
        mFileLength = fileLength;
        setBookName(bookName);
        mDataStr = Utility.buildDataStr("-");
        mReadTime = System.currentTimeMillis();
        latestOperateTimeInCategory = latestOperateTime = mOperateTime = System.currentTimeMillis();
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public long getChapterOffset() {
        return chapterOffset;
    }

    public void setChapterOffset(long chapterOffset) {
        this.chapterOffset = chapterOffset;
    }
}
