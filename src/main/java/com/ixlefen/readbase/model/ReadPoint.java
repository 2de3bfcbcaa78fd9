package com.ixlefen.readbase.model;

/**
 * A place in a book the reader can stand on or jump to. A local text book places it by the char
 * offset of its text ({@link #getPosition()}); an EPUB by the packed position of its file, paragraph,
 * element and char (format.epub.common.utils.EpubPositionUtils); a book read chapter by chapter by
 * the chapter (index and id) and the offset in that chapter. A point that was never set has state 0.
 */
public class ReadPoint implements Comparable<ReadPoint> {

    /** State of a point nothing was set on. */
    public static final int STATE_EMPTY = 0;
    /** State of a point that holds a place. */
    public static final int STATE_SET = 1;

    protected long position;
    protected int chapterIndex;
    protected long chapterId;
    protected long chapterOffset;
    protected boolean chapterMode;
    protected boolean online;
    protected boolean needJump;
    protected long cloudPoint = -1;
    protected String pointStr;
    protected String chapterName;
    protected String anchor;
    protected int state = STATE_EMPTY;
    protected String extraInfo;

    public ReadPoint() {
    }

    public ReadPoint(ReadPoint other) {
        copyFrom(other);
    }

    /** Takes over every field of another point. */
    public void copyFrom(ReadPoint other) {
        if (other == null) {
            return;
        }
        position = other.position;
        chapterIndex = other.chapterIndex;
        chapterId = other.chapterId;
        chapterOffset = other.chapterOffset;
        chapterMode = other.chapterMode;
        online = other.online;
        needJump = other.needJump;
        cloudPoint = other.cloudPoint;
        pointStr = other.pointStr;
        chapterName = other.chapterName;
        anchor = other.anchor;
        extraInfo = other.extraInfo;
        state = other.state;
    }

    /** The absolute place: char offset of a text book, packed position of an EPUB. */
    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
        state = STATE_SET;
    }

    /** Places the point at an offset of a chapter. */
    public void setPosition(int chapterIndex, long offset) {
        setChapterPosition(chapterIndex, offset);
    }

    /** Places the point at an offset of a chapter; the offset is also the point's position. */
    public void setChapterPosition(int chapterIndex, long offset) {
        this.chapterIndex = chapterIndex;
        this.chapterOffset = offset;
        this.position = offset;
        state = STATE_SET;
    }

    /** Places the point at an offset of the chapter with an id. */
    public void setPosition(long chapterId, long offset) {
        this.chapterId = chapterId;
        this.chapterOffset = offset;
        this.position = offset;
        state = STATE_SET;
    }

    /** Same as {@link #setChapterPosition(int, long)}. */
    public void set(int chapterIndex, long offset) {
        setChapterPosition(chapterIndex, offset);
    }

    /** Same as {@link #setChapterPosition(int, long)}. */
    public void setChapterAndOffset(int chapterIndex, long offset) {
        setChapterPosition(chapterIndex, offset);
    }

    /** The chapter by index and id, at its start. */
    public void setChapter(int chapterIndex, long chapterId) {
        this.chapterIndex = chapterIndex;
        this.chapterId = chapterId;
        this.chapterOffset = 0;
        state = STATE_SET;
    }

    public long getPoint() {
        return position;
    }

    public void setPoint(long point) {
        setPosition(point);
    }

    /** The point at a place of a chapter (an index and the absolute place). */
    public void setPoint(int chapterIndex, long point) {
        this.chapterIndex = chapterIndex;
        setPosition(point);
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
        state = STATE_SET;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
        state = STATE_SET;
    }

    /** The chapter's id as the server knows it (the point's chapter id), as text. */
    public String getChapterUuid() {
        return String.valueOf(chapterId);
    }

    public long getChapterOffset() {
        return chapterOffset;
    }

    public void setChapterOffset(long chapterOffset) {
        this.chapterOffset = chapterOffset;
        state = STATE_SET;
    }

    /** Offset in the chapter (chapter mode) or in the book. */
    public long getOffset() {
        return chapterMode ? chapterOffset : position;
    }

    public void setOffset(long offset) {
        if (chapterMode) {
            chapterOffset = offset;
        } else {
            position = offset;
        }
        state = STATE_SET;
    }

    /** Where reading stands in the current chapter. */
    public long getReadOffset() {
        return chapterOffset;
    }

    /** Offset from the start of the book. */
    public long getAbsoluteOffset() {
        return position;
    }

    /** Offset of the point's page in its chapter: the chapter offset the point was laid out from. */
    public long getPageOffset() {
        return chapterOffset;
    }

    public void setAbsoluteOffset(long offset) {
        setPosition(offset);
    }

    /** What the point's source adds to it (an online tag's point info), or null. */
    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isChapterMode() {
        return chapterMode;
    }

    public void setChapterMode(boolean chapterMode) {
        this.chapterMode = chapterMode;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isNeedJump() {
        return needJump;
    }

    public void setNeedJump(boolean needJump) {
        this.needJump = needJump;
    }

    /** The place the cloud sync gave; it also becomes the point's position. -1 when none. */
    public long getCloudPoint() {
        return cloudPoint;
    }

    public void setCloudPoint(long cloudPoint) {
        this.cloudPoint = cloudPoint;
        setPosition(cloudPoint);
    }

    /** The saved form of the place (an EPUB mark's position string), or null. */
    public String getPointStr() {
        return pointStr;
    }

    public void setPointStr(String pointStr) {
        this.pointStr = pointStr;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    /** The anchor (an EPUB link target) the point was made from, or null. */
    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** True when the point stands at the very start of its book or chapter. */
    public boolean isFromStart() {
        return chapterMode ? chapterOffset == 0 : position == 0;
    }

    /** Orders by chapter (in chapter mode), then by position. */
    @Override
    public int compareTo(ReadPoint other) {
        if (other == null) {
            return 1;
        }
        if (chapterMode || other.chapterMode) {
            if (chapterIndex != other.chapterIndex) {
                return chapterIndex < other.chapterIndex ? -1 : 1;
            }
            return Long.compare(chapterOffset, other.chapterOffset);
        }
        return Long.compare(position, other.position);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReadPoint)) {
            return false;
        }
        ReadPoint other = (ReadPoint) o;
        return position == other.position && chapterIndex == other.chapterIndex
                && chapterOffset == other.chapterOffset && chapterMode == other.chapterMode;
    }

    @Override
    public int hashCode() {
        int h = (int) (position ^ (position >>> 32));
        h = 31 * h + chapterIndex;
        h = 31 * h + (int) (chapterOffset ^ (chapterOffset >>> 32));
        return 31 * h + (chapterMode ? 1 : 0);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{position=" + position + ", chapter=" + chapterIndex
                + "/" + chapterId + ", offset=" + chapterOffset + ", chapterMode=" + chapterMode + "}";
    }
}
