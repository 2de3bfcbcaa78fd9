package com.ixlefen.reader.framework.entity;

/** One entry of a book's table of contents, as the engine knows it. */
public class ChapterItem {
    private String bookId;
    private long chapterId;
    private int chapterIndex;
    private String chapterName;
    private long uuid;
    /** Level in the table of contents, 1 for top entries. */
    private int level = 1;
    /** For epub: index of the file the chapter starts in, and the number of files. */
    private int fileStartIndex;
    private int fileCount;
    private int packageId;
    /** Absolute text offsets of the chapter's start and end. */
    private long startPoint;
    private long endPoint;

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public long getChapterId() { return chapterId; }
    public void setChapterId(long chapterId) { this.chapterId = chapterId; }
    public int getChapterIndex() { return chapterIndex; }
    public void setChapterIndex(int chapterIndex) { this.chapterIndex = chapterIndex; }
    public String getChapterName() { return chapterName; }
    public void setChapterName(String chapterName) { this.chapterName = chapterName; }
    public long getUuid() { return uuid; }
    public void setUuid(long uuid) { this.uuid = uuid; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getFileStartIndex() { return fileStartIndex; }
    public void setFileStartIndex(int fileStartIndex) { this.fileStartIndex = fileStartIndex; }
    public int getFileCount() { return fileCount; }
    public void setFileCount(int fileCount) { this.fileCount = fileCount; }
    public int getPackageId() { return packageId; }
    public void setPackageId(int packageId) { this.packageId = packageId; }
    public long getStartPoint() { return startPoint; }
    public void setStartPoint(long startPoint) { this.startPoint = startPoint; }
    public long getEndPoint() { return endPoint; }
    public void setEndPoint(long endPoint) { this.endPoint = endPoint; }

    @Override
    public String toString() {
        return "ChapterItem{" + chapterId + ", " + chapterIndex + ", " + chapterName + "}";
    }
}
