/*
 * Holds the cloud-synced record of one book: metadata, reading position as chapter index and
 * offset, download state, pay type, and hard-cover data parsed by a HardCoverChecker. Several
 * values depend on the channel, which is never stored as 0 because 0 becomes 1. The channel
 * decides the cover URL source, whether chapter index 0 is kept, and how the stored download state
 * maps to what callers see. Identity is the triple of book ID, chapter index and chapter offset,
 * used by equals and hashCode. Some getters fill in defaults lazily and store them, so reading the
 * author or cover can change the object.
 */
package com.qq.reader.cservice.cloud;

import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.bookstore.qnative.business.HardCoverChecker;

import java.io.File;

public class CloudTag implements Comparable<CloudTag> {
    private int sourceType;
    private long readTime;
    private long addTime;
    private long finishTime;
    private long lastChapterTime;
    private long fileSize;
    private String fileName;
    private String author;
    private String name;
    private int format;
    String category;
    String subCategory;
    private String description;
    private long bookId = 0L;
    long updateTime = 0L;
    protected String filePath = "";
    private long chapterIndex = 0L;
    private int chapterOffset = 0;
    private String fileTitle = "";
    private String type = "";
    private String cover = "";
    private int downloadState = 0;
    private int position = 0;
    private String chapterCrc = "";
    private int payType = 0;
    private int totalChapters = 0;
    private String chapterTitle = "";
    private long wordCount = 0L;
    private String extraInfo = "";
    /**
     * Starts at -1 and changes only through setLastChapterIndex.
     */
    private int lastChapterIndex = -1;
    private long syncTime = 0L;
    /**
     * Created per tag in the constructor; setHardCoverData parses into it and getDownloadInfo
     * reads back from it.
     */
    private HardCoverChecker checker;
    private int channel;

    public CloudTag(long bookId, long updateTime, int channel) {
        this.bookId = bookId;
        this.updateTime = updateTime;
        this.checker = new HardCoverChecker();
        // A channel of 0 is stored as 1, and setChannel applies the same rule, so getChannel never
        // returns 0.
        this.channel = channel == 0 ? 1 : channel;
    }

    public int getPayType() {
        return this.payType;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getType() {
        return this.type;
    }

    public long getAddTime() {
        return this.addTime;
    }

    public int getChannel() {
        return this.channel;
    }

    public int getChapterOffset() {
        return this.chapterOffset;
    }

    public int getTotalChapters() {
        return this.totalChapters;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public String getDescription() {
        return this.description;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    /**
     * Example: on channel 1 an index of 0 is stored as 1, while on channel 3 it stays 0, and
     * nonzero indexes are stored unchanged. The check reads the channel at call time and is not
     * re-applied later, so the channel should be set before the chapter index.
     */
    public void setChapterIndex(long index) {
        // Chapters count from 1, except for channel 3
        this.chapterIndex = getChannel() != 3 && index == 0L ? 1L : index;
    }

    public void setChapterCrc(String chapterCrc) {
        this.chapterCrc = chapterCrc;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public void setHardCoverData(String data) {
        this.checker.parseData(data);
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    @Override
    public int compareTo(CloudTag tag) {
        if (this.bookId != tag.getBookId()) {
            return 0;
        }
        // The chapter index difference decides the order first; for example, index 5 against index
        // 3 returns 2.
        int diff = (int) (this.chapterIndex - tag.getChapterIndex());
        if (diff != 0) {
            return diff;
        }
        // Only when the chapter indexes match does the offset decide, and its difference is
        // reduced to 1, 0 or -1.
        long offsetDiff = this.chapterOffset - tag.getChapterOffset();
        if (offsetDiff > 0L) {
            return 1;
        }
        if (offsetDiff == 0L) {
            return 0;
        }
        return -1;
    }

    public void setLastChapterIndex(int lastChapterIndex) {
        this.lastChapterIndex = lastChapterIndex;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getAuthor() {
        // A null or empty author is replaced with a fixed placeholder string, and the field keeps
        // it, so later calls return the same value.
        if (this.author == null || this.author.length() == 0) {
            this.author = "\u533f\u540d";
        }
        return this.author;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getCategory() {
        return this.category;
    }

    public void setWordCount(long wordCount) {
        this.wordCount = wordCount;
    }

    public String getSubCategory() {
        return this.subCategory;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CloudTag)) {
            return false;
        }
        CloudTag tag = (CloudTag) obj;
        // Compares the same three fields that hashCode mixes, so equal tags always land in the
        // same hash bucket.
        return getBookId() == tag.getBookId() && getChapterIndex() == tag.getChapterIndex() && getChapterOffset() == tag.getChapterOffset();
    }

    public String getName() {
        return this.name;
    }

    public void setFilePathByName(String name, String suffix) {
        StringBuffer buffer = new StringBuffer().append(name).append(".").append(suffix);
        // For name "x" and suffix "epub", the path becomes the book directory, a separator and
        // "x.epub". This replaces any path set earlier through setFilePath.
        this.filePath = Utility.getBookDirectory() + File.separator + buffer.toString();
    }

    public long getBookId() {
        return this.bookId;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getFileTitle() {
        return this.fileTitle;
    }

    public void setFileName(String filename) {
        this.fileName = filename;
        // The title is derived only while it is still empty, so later calls change fileName but
        // keep the first title.
        if (this.fileTitle == null || this.fileTitle.length() == 0) {
            if (this.fileName != null) {
                // The text after the last dot is dropped before Utility.toFileTitle formats the
                // rest, so "a.b.txt" yields "a.b". A name without a dot is used whole.
                int index = this.fileName.lastIndexOf(".");
                StringBuffer tempst = null;
                if (index != -1) {
                    tempst = new StringBuffer(this.fileName.substring(0, index));
                } else {
                    tempst = new StringBuffer(this.fileName);
                }
                this.fileTitle = Utility.toFileTitle(tempst);
            }
        }
    }

    @Override
    public int hashCode() {
        // Example: book ID 10, chapter index 3 and offset 7 give ((10 + 31) * 31 + 3) * 31 + 7 =
        // 39501. The XOR with the upper 32 bits folds each long into an int.
        return (((int) (this.bookId ^ this.bookId >>> 32) + 31) * 31 + (int) (this.chapterIndex ^ this.chapterIndex >>> 32)) * 31 + this.chapterOffset;
    }

    public long getFinishTime() {
        return this.finishTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSyncTime() {
        return this.syncTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getReadTime() {
        return this.readTime;
    }

    public void setChannel(int channel) {
        this.channel = channel == 0 ? 1 : channel;
    }

    public long getChapterIndex() {
        return this.chapterIndex;
    }

    public void setChapterOffset(int chapterOffset) {
        this.chapterOffset = chapterOffset;
    }

    public String getChapterCrc() {
        return this.chapterCrc;
    }

    public void setTotalChapters(int totalChapters) {
        this.totalChapters = totalChapters;
    }

    public String getChapterTitle() {
        return this.chapterTitle;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getDownloadInfo() {
        return this.checker.getDownloadinfo();
    }

    public int getFormat() {
        return this.format;
    }

    public long getLastChapterTime() {
        return this.lastChapterTime;
    }

    public HardCoverChecker getChecker() {
        return this.checker;
    }

    public String getCover() {
        // A missing cover is built from the book ID according to the channel. Channels 3 and 2 use
        // Utility helpers, with channel 2 asking for size 150, and any other channel uses
        // UniteCover. The result is stored, so it is built only once.
        if (this.cover == null || this.cover.length() == 0) {
            if (getChannel() == 3) {
                this.cover = Utility.getCoverUrlById(this.bookId);
            } else if (getChannel() == 2) {
                this.cover = Utility.getSizedCoverUrl(this.bookId, false, 150);
            } else {
                this.cover = UniteCover.getCoverUrl(this.bookId);
            }
        }
        return this.cover;
    }

    public int getPosition() {
        return this.position;
    }

    public int getDownloadState() {
        // Channels 2 and 3 store the state shifted by one
        if (this.channel == 2 || this.channel == 3) {
            // On channels 2 and 3 a stored 2 reads as 1 and a stored 1 reads as 0, while any other
            // value, such as 0, passes through. Other channels return the stored value as is.
            if (this.downloadState == 2) {
                return 1;
            }
            if (this.downloadState == 1) {
                return 0;
            }
        }
        return this.downloadState;
    }

    public int getLastChapterIndex() {
        return this.lastChapterIndex;
    }

    public int getSourceType() {
        return this.sourceType;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public long getWordCount() {
        return this.wordCount;
    }

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * Only type 5 counts as special.
     */
    public static boolean isSpecialType(int type) {
        return type == 5;
    }
}
