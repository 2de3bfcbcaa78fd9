package com.qq.reader.cservice.download.book;

import com.qq.reader.component.download.task.NetCommonTask;
import com.qq.reader.component.download.task.TaskModuleType;
import com.xx.reader.common.Constant;

/**
 * The download of a whole book into the download folder of books (Constant.downloadBooksDir): the file is
 * named by the book id and its format ("123.txt"); it carries what the shelf mark of the book shows.
 */
public class DownloadBookTask extends NetCommonTask {
    private static final long serialVersionUID = 1L;

    private final String author;
    private final String coverUrl;
    private final int downloadType;
    private final String format;
    private final int downloadSource;
    /** true: only the shelf's download icon shows the progress, no notification. */
    private boolean onlyDownLoadIcon;

    /** size: the size of the file in bytes, -1 when not known yet. */
    public DownloadBookTask(long bookId, String bookName, String author, String downloadUrl, String coverUrl,
            int downloadType, String format, int downloadSource, long size) {
        super(bookName, downloadUrl, Constant.downloadBooksDir);
        setId(bookId);
        this.author = author;
        this.coverUrl = coverUrl;
        this.downloadType = downloadType;
        this.format = format;
        this.downloadSource = downloadSource;
        if (size > 0) {
            setSize(size);
        }
    }

    /** The name of the file: the book id and its format. */
    @Override
    public String getFullName() {
        return getId() + (format == null || format.length() == 0 ? "" : "." + format);
    }

    /** The book's file format as the server gave it ("txt", "epub", "qteb", or "trial" for a trial copy). */
    public String getBookFormat() {
        return format;
    }

    public boolean isOnlyDownLoadIcon() {
        return onlyDownLoadIcon;
    }

    public void setIsOnlyDownLoadIcon(boolean onlyDownLoadIcon) {
        this.onlyDownLoadIcon = onlyDownLoadIcon;
    }

    @Override
    public Class<? extends TaskModuleType> getTaskType() {
        return TaskModuleTypeBook.class;
    }
}
