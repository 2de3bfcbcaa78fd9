/*
 * Builds bookshelf marks for local books on top of Mark. The three constructors differ in which
 * fields they fill and whether they stamp times. resetAdd2BookShelfTime replaces the add-to-shelf
 * time only with a positive value.
 */
package com.qq.reader.framework.mark;

import com.qq.reader.common.monitor.Log;
import com.qq.reader.common.utils.Utility;
import com.xx.reader.bookshelf.model.Mark;

import java.io.Serializable;

/**
 * 本地阅读书签类。
 *
 */
public class LocalMark extends Mark implements Serializable
{

    /**
     * Fixed, so serialized marks still deserialize after the class changes.
     */
    private static final long serialVersionUID = 4216536190742016590L;

    // 构造一个本地阅读成员的书签
    public LocalMark(String bid, String bpath, long flength, int type,
            boolean isUser)
    {
        mDataStr = Utility.buildDataStr("-");
        // Read time is set to now only for a user-made mark and is 0 otherwise.
        mReadTime = isUser ? System.currentTimeMillis() : 0;
        latestOperateTimeInCategory = latestOperateTime = mOperateTime = System
                .currentTimeMillis();
        setBookName(bid);
        mType = type;
        mFileLength = flength;
        switch (type)
        {
            // Types 1 and 2 both take the path as the ID; type 0 logs an error and, like any other
            // type, leaves mId unset.
            case 1:
                mId = bpath;
                break;
            case 2:
                mId = bpath;
                break;
            case 0:
                Log.error("LocalMark", "Mark Found Role Mark Error");
                break;
            default:
        }
    }

    public LocalMark(int type, String id, long flength, String bookname,
            boolean isreadtime)
    {
        mType = type;
        mId = id;
        mFileLength = flength;
        setBookName(bookname);
        mDataStr = Utility.buildDataStr("-");
        mReadTime = isreadtime ? System.currentTimeMillis() : 0;
        latestOperateTimeInCategory = latestOperateTime = mOperateTime = System
                .currentTimeMillis();
    }

    public LocalMark(int type, String id, long flength, String bookname,
            String datastr)
    {
        mType = type;
        mId = id;
        mFileLength = flength;
        setBookName(bookname);
        // Takes the data string as given and sets no read or operate times.
        mDataStr = datastr;
    }

    public void resetAdd2BookShelfTime(long time) {
        // Zero or negative times are ignored, keeping the current value.
        if (time <= 0) return;
        mAddBookShelfTime = time;
    }
}
