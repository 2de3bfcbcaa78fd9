/*
 * A Mark subclass for downloaded books that fixes the type code to 3 and can carry the
 * DownloadBookTask doing the download. One constructor keys the mark by numeric book id; the other
 * keys it by a local file name.
 */
package com.qq.reader.framework.mark;

import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.xx.reader.bookshelf.model.Mark;

import java.io.Serializable;

public class DownloadMark extends Mark implements Serializable {

    private static final long serialVersionUID = 1372696859578877060L;
    // 下载书时候用的
    private DownloadBookTask mDownloadTask;

    public DownloadBookTask getDownloadTask() {
        return mDownloadTask;
    }

    public void setDownloadTask(DownloadBookTask task) {
        this.mDownloadTask = task;
    }

    /**
     * Stamps the current time as the operate time, so each new instance counts as just touched.
     */
    public DownloadMark(long bookId) {
        super();
        mType = 3;
        mBookId = bookId;
        mOperateTime = System.currentTimeMillis();
    }

    /**
     * The operate time is stamped only when isNewMark is true; otherwise the Mark default stays.
     * localName must not be null, because lastIndexOf is called on it.
     */
    public DownloadMark(String localName, String id, boolean isNewMark) {
        super();

        mType = 3;
        mId = localName;
        if (isNewMark)
            mOperateTime = System.currentTimeMillis();

        // The display name keeps the extension of localName from its last dot: localName
        // "book.txt" with id "123" gives "123.txt". With no dot, the name is just id.
        int lastDot = this.mId.lastIndexOf('.');
        if (lastDot != -1) {
            int len = this.mId.length();
            String end = this.mId.substring(lastDot, len);
            this.mBookName = new StringBuffer().append(id).append(end)
                    .toString();

        } else
            this.mBookName = id;

        setBookName(mBookName);
    }

}
