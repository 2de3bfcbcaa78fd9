/*
 * Holds one marked passage of a book and where it lies, both as a start and end point and as
 * chapter plus offset at each end. The constructor fixes the position, text, comment, time, book
 * id and type. The fields after type start empty and are filled only through setters once the note
 * is linked to a paragraph comment. The second constructor builds a one-chapter passage from
 * offsets and passes it on to the first.
 */
package com.qq.reader.readengine.model;

import com.xx.reader.ugc.PicInfo;

import java.util.List;

/**
 * A note (or a marked passage, like a search hit) in a book: where it starts and ends, the text it marks,
 * the reader's comment, and the paragraph comment it belongs to once synced.
 */
public class NoteData {
    /**
     * The same span is kept two ways: these two points, and the chapter and offset pairs below;
     * nothing here keeps the two in step.
     */
    private long startPoint;
    private long endPoint;
    private String bookName;
    private String bookPath;
    private String chapterName;
    private String content;
    private String comment;
    private long createTime;
    private int startChapter;
    private long startOffset;
    private int endChapter;
    private long endOffset;
    private long bookId;
    private int type;

    /**
     * These fields are not set by either constructor, so they stay null, 0 or false until a setter
     * runs.
     */
    private String author;
    private String nickname;
    private String userIcon;
    private boolean online;
    private long paraCommentId;
    private String startUuid;
    private String endUuid;
    private long paragraphOffset;
    private List<PicInfo> picInfos;

    /**
     * Every field is stored as passed; null names, paths, content and comment are kept as null.
     */
    public NoteData(long startPoint, long endPoint, String bookName, String bookPath, String chapterName,
                    String content, String comment, long createTime, int startChapter, long startOffset,
                    int endChapter, long endOffset, long bookId, int type) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.bookName = bookName;
        this.bookPath = bookPath;
        this.chapterName = chapterName;
        this.content = content;
        this.comment = comment;
        this.createTime = createTime;
        this.startChapter = startChapter;
        this.startOffset = startOffset;
        this.endChapter = endChapter;
        this.endOffset = endOffset;
        this.bookId = bookId;
        this.type = type;
    }

    /** A passage of one chapter, from startOffset to endOffset of that chapter (e.g. a search hit). */
    public NoteData(String chapterName, long startPoint, long bookId, int chapterIndex, String content,
                    int startChapter, long startOffset, long endOffset) {
        // The end point is the start point plus the passage length, never less than the start. For
        // example, startPoint 1000 with offsets 20 to 50 gives endPoint 1030, and offsets 50 to 20
        // give 1000. The startChapter argument becomes the start chapter and chapterIndex the end
        // chapter. Book name and path are null, the comment is empty, the time is now and the type
        // is 0.
        this(startPoint, startPoint + Math.max(0, endOffset - startOffset), null, null, chapterName, content, "",
                System.currentTimeMillis(), startChapter, startOffset, chapterIndex, endOffset, bookId, 0);
    }

    public long getStartPoint() {
        return startPoint;
    }

    public long getEndPoint() {
        return endPoint;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookPath() {
        return bookPath;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getContent() {
        return content;
    }

    /** The reader's comment; never null. */
    public String getComment() {
        return comment == null ? "" : comment;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getStartChapter() {
        return startChapter;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public int getEndChapter() {
        return endChapter;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public long getBookId() {
        return bookId;
    }

    public int getType() {
        return type;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public long getParaCommentId() {
        return paraCommentId;
    }

    public void setParaCommentId(long paraCommentId) {
        this.paraCommentId = paraCommentId;
    }

    public String getStartUuid() {
        return startUuid;
    }

    public void setStartUuid(String startUuid) {
        this.startUuid = startUuid;
    }

    public String getEndUuid() {
        return endUuid;
    }

    public void setEndUuid(String endUuid) {
        this.endUuid = endUuid;
    }

    public long getParagraphOffset() {
        return paragraphOffset;
    }

    public void setParagraphOffset(long paragraphOffset) {
        this.paragraphOffset = paragraphOffset;
    }

    public List<PicInfo> getPicInfos() {
        return picInfos;
    }

    /**
     * The list reference itself is kept, so later changes made to that list show through
     * getPicInfos.
     */
    public void setPicInfos(List<PicInfo> picInfos) {
        this.picInfos = picInfos;
    }
}
