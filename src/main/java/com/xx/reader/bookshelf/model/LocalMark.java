/*
 * A Mark for local files, built in three ways. The first two constructors stamp the current time
 * as the operate, latest operate and in-category operate times, and set the read time to now for
 * drafts or to 0 otherwise. The third takes a date string and leaves those times at their
 * defaults.
 */
package com.xx.reader.bookshelf.model;

import com.xx.reader.common.utils.Utility;

import java.io.Serializable;

/**
 * 本地书籍
 */
public class LocalMark extends Mark implements Serializable {
    private static final long serialVersionUID = 4216536190742016590L;

    public LocalMark(String name, String fileName, long fileSize, int type, boolean draft) {
        this.mDataStr = Utility.getCurrentDate();
        if (draft) {
            this.mReadTime = System.currentTimeMillis();
        } else {
            this.mReadTime = 0;
        }
        long currentTime = System.currentTimeMillis();
        this.mOperateTime = currentTime;
        this.latestOperateTime = currentTime;
        this.latestOperateTimeInCategory = currentTime;
        setBookName(name);
        this.mType = type;
        this.mFileLength = fileSize;
        // Only types 1 and 2 use the file name as the id; other types keep whatever id Mark
        // assigns.
        switch (type) {
            case 1:
            case 2:
                this.mId = fileName;
                break;
            default:
                break;
        }
    }


    public void resetAdd2BookShelfTime(long bookshelfTime) {
        // Non-positive times are ignored, so the existing add-to-shelf time is kept.
        if (bookshelfTime <= 0) {
            return;
        }
        this.mAddBookShelfTime = bookshelfTime;
    }

    public LocalMark(int type, String filename, long fileLength, String fileExt, boolean draft) {
        this.mType = type;
        this.mId = filename;
        this.mFileLength = fileLength;
        // Passes fileExt as the book name.
        setBookName(fileExt);
        this.mDataStr = Utility.getCurrentDate();
        if (draft) {
            this.mReadTime = System.currentTimeMillis();
        } else {
            this.mReadTime = 0;
        }
        long currentTime = System.currentTimeMillis();
        this.mOperateTime = currentTime;
        this.latestOperateTime = currentTime;
        this.latestOperateTimeInCategory = currentTime;
    }

    public LocalMark(int type, String login_id, long fileLength, String fileExt, String time) {
        this.mType = type;
        this.mId = login_id;
        this.mFileLength = fileLength;
        setBookName(fileExt);
        this.mDataStr = time;
    }
}
