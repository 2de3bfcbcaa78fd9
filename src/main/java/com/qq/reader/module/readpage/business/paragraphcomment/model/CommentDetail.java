/*
 * Holds one idea (a paragraph comment) and the replies on its page, filled through setters. The
 * outer object owns a NoteInfo that pairs the idea (NoteBrief) with its author (User). Every idea
 * and author getter goes through getNote() or getUser(), so a missing noteInfo, note or user gives
 * a neutral default (null id, empty text, 0, -1 fan level, false) instead of an exception. The
 * praise methods of ParaCommentItem write into the NoteBrief's agree and isAgree fields, so the
 * detail and its note share one praise state, while each ReplyItem keeps its own count, flag and
 * users.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.model;

import com.xx.reader.ugc.PicInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The detail of an idea (a paragraph comment) as its reply page loads it: the idea with its book
 * and chapter, its author, the page's replies and the paging flags, and the rights of the reader
 * (manager flag and the authority bits of the "permissions" value). Praising the detail praises
 * the idea.
 */
public class CommentDetail implements ParaCommentItem {
    /**
     * The reader's manager flag, kept apart from the permission bits in authority.
     */
    private boolean isManager;
    /**
     * Stored and returned as given; no bit of it is tested in this class.
     */
    private long authority;
    /**
     * Returned as the raw int, unlike isHaveNext and isHavePre, which the getters turn into
     * booleans.
     */
    private int isShowChapter;
    /**
     * Any value other than 1 reads as false, including the default 0.
     */
    private int isHaveNext;
    private int isHavePre;
    private int totalReply;
    /**
     * Null until setNoteInfo is called; every note and user getter below tolerates that and
     * returns its default.
     */
    private NoteInfo noteInfo;
    /**
     * Holds the list the caller passes in; it is not copied.
     */
    private List<ReplyItem> replyDetailList;

    public boolean isManager() {
        return isManager;
    }

    public void setIsManager(boolean isManager) {
        this.isManager = isManager;
    }

    public long getAuthority() {
        return authority;
    }

    public void setAuthority(long authority) {
        this.authority = authority;
    }

    public int getIsShowChapter() {
        return isShowChapter;
    }

    public void setIsShowChapter(int isShowChapter) {
        this.isShowChapter = isShowChapter;
    }

    /** Whether newer replies follow the loaded ones ("isHaveNext" 1). */
    public boolean getIsHaveNext() {
        return isHaveNext == 1;
    }

    public void setIsHaveNext(int isHaveNext) {
        this.isHaveNext = isHaveNext;
    }

    /** Whether earlier replies come before the loaded ones ("isHavePre" 1). */
    public boolean getIsHavePre() {
        return isHavePre == 1;
    }

    public void setIsHavePre(int isHavePre) {
        this.isHavePre = isHavePre;
    }

    public int getTotalReply() {
        return totalReply;
    }

    public void setTotalReply(int totalReply) {
        this.totalReply = totalReply;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public void setReplyDetailList(List<ReplyItem> replyDetailList) {
        this.replyDetailList = replyDetailList;
    }

    /**
     * Returns the shared NoteBrief itself, so praise changes made through this detail show up in
     * it and the reverse.
     */
    public NoteBrief getNote() {
        return noteInfo == null ? null : noteInfo.getNote();
    }

    public User getUser() {
        return noteInfo == null ? null : noteInfo.getUser();
    }

    // ---- the idea

    public String getNoteId() {
        // Gives null without a note, while the text getters below give "".
        NoteBrief note = getNote();
        return note == null ? null : note.getId();
    }

    public long getNoteBid() {
        NoteBrief note = getNote();
        return note == null ? 0 : note.getBookId();
    }

    public String getNoteBookName() {
        NoteBrief note = getNote();
        // Reads NoteBrief's private field directly, which Java allows inside the enclosing class;
        // NoteBrief has no getter for it.
        return note == null ? "" : note.bookName;
    }

    public int getNoteBookType() {
        NoteBrief note = getNote();
        return note == null ? 0 : note.bookType;
    }

    /** The chapter's name (the note's "uuidName": the name of its chapter uuid). */
    public String getNoteChapterName() {
        NoteBrief note = getNote();
        return note == null ? "" : note.uuidName;
    }

    public long getNoteCid() {
        NoteBrief note = getNote();
        return note == null ? 0 : note.cid;
    }

    /** What the user wrote about the quoted line. */
    public String getNoteCommentContent() {
        NoteBrief note = getNote();
        // The "" default covers only a missing note; a note whose noteContent was never set still
        // returns null.
        return note == null ? "" : note.noteContent;
    }

    /** The quoted line of the book. */
    public String getNoteLineContent() {
        NoteBrief note = getNote();
        return note == null ? "" : note.lineContent;
    }

    /**
     * Gives 0 both when there is no note and when createTime was never set.
     */
    public long getNoteCreateTime() {
        NoteBrief note = getNote();
        return note == null ? 0 : note.createTime;
    }

    /**
     * The three offset getters give 0 without a note, which cannot be told apart from a real
     * offset of 0.
     */
    public int getNoteStartOffSet() {
        NoteBrief note = getNote();
        return note == null ? 0 : note.startOffset;
    }

    public int getNoteEndOffset() {
        NoteBrief note = getNote();
        return note == null ? 0 : note.endOffset;
    }

    public int getNoteParagraphOffset() {
        NoteBrief note = getNote();
        return note == null ? 0 : note.paragraphOffset;
    }

    public int getNoteAgreeCount() {
        NoteBrief note = getNote();
        return note == null ? 0 : note.agree;
    }

    public boolean isNoteAgreed() {
        NoteBrief note = getNote();
        // Only isAgree 1 counts as praised; 2 (taken back) and 0 both give false.
        return note != null && note.isAgree == 1;
    }

    /** Whether the reader is the idea's author ("isVisitor" 1: the user looks at his own idea). */
    public boolean isNoteVisitor() {
        NoteBrief note = getNote();
        return note != null && note.isVisitor;
    }

    /**
     * A second name for isNoteVisitor with the same result.
     */
    public boolean getNoteIsVisitor() {
        return isNoteVisitor();
    }

    /** An idea only its author sees ("pub" 0). */
    public boolean isNotePrivate() {
        NoteBrief note = getNote();
        // No note gives false, but a note whose pub was never set keeps the default 0 and reads as
        // private.
        return note != null && note.pub == 0;
    }

    // ---- the idea's author

    public long getUserUid() {
        User user = getUser();
        return user == null ? 0 : user.getUid();
    }

    public String getUserAuthorId() {
        User user = getUser();
        return user == null ? "" : user.getCenterAuthorId();
    }

    public String getUserNickname() {
        User user = getUser();
        return user == null ? "" : user.getNickname();
    }

    public String getUserIcon() {
        User user = getUser();
        return user == null ? "" : user.getIcon();
    }

    public int getUserActivelevel() {
        User user = getUser();
        return user == null ? 0 : user.getActivelevel();
    }

    /**
     * Gives -1 without a user, so "no user" differs from a user whose fan level is 0.
     */
    public int getUserFanslevel() {
        User user = getUser();
        return user == null ? -1 : user.getFanslevel();
    }

    public boolean isUserAuthor() {
        User user = getUser();
        // Any nonzero isauthor counts, so 1 and 2 both give true.
        return user != null && user.getIsauthor() != 0;
    }

    public boolean isUserAdmin() {
        User user = getUser();
        // Only positive values count; 0 and negatives give false.
        return user != null && user.getAdmin() > 0;
    }

    public boolean isUserBanned() {
        User user = getUser();
        // Only exactly 1 counts as banned.
        return user != null && user.getIsBanned() == 1;
    }

    // ---- praise of the idea

    @Override
    public int getAgreeCount() {
        // The detail's praise count is the note's agree field, so it is 0 when there is no note.
        return getNoteAgreeCount();
    }

    @Override
    public void setAgreed(int agreed) {
        // Without a note the call does nothing; the value is stored unchecked through
        // NoteBrief.setIsAgree.
        NoteBrief note = getNote();
        if (note != null) {
            note.setIsAgree(agreed);
        }
    }

    @Override
    public void addAgreeCount() {
        // Changes only agree, not agreeStr, so the shown text and the count can differ after a
        // local praise. Without a note nothing happens.
        NoteBrief note = getNote();
        if (note != null) {
            note.agree++;
        }
    }

    @Override
    public void reduceAgreeCount() {
        NoteBrief note = getNote();
        // Stops at 0: agree 3 becomes 2, while agree 0 stays 0.
        if (note != null && note.agree > 0) {
            note.agree--;
        }
    }

    /** The idea ("note") and its author ("user") of the answer's "noteInfo". */
    public static class NoteInfo implements Serializable {
        private NoteBrief note;
        private User user;

        public NoteBrief getNote() {
            return note;
        }

        public void setNote(NoteBrief note) {
            this.note = note;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }
    }

    /** An idea: the quoted line of a book's chapter, what the user wrote and its praise and replies. */
    public static class NoteBrief implements Serializable {
        private String id;
        private long bid;
        private String bookName;
        private int bookType;
        private long cid;
        private long uuid;
        private String uuidName;
        private long startUuid;
        private String lineId;
        private String lineContent;
        private String noteContent;
        private int startOffset;
        private int endOffset;
        private int paragraphOffset;
        private int pub;
        private int agree;
        /**
         * The text form of the praise count, set separately from agree and not updated by the
         * praise methods.
         */
        private String agreeStr;
        private int isAgree;
        private int replyCount;
        private String replyCountStr;
        private long createTime;
        private String createTimeStr;
        /**
         * The note's own uid field; CommentDetail.getUserUid reads the User's uid instead.
         */
        private long uid;
        private boolean isVisitor;
        /**
         * Holds the list the caller passes in; it is not copied.
         */
        private List<PicInfo> picInfos;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Reads the bid field, which is filled through setBid.
         */
        public long getBookId() {
            return bid;
        }

        public void setBid(long bid) {
            this.bid = bid;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public void setBookType(int bookType) {
            this.bookType = bookType;
        }

        public void setCid(long cid) {
            this.cid = cid;
        }

        public void setUuid(long uuid) {
            this.uuid = uuid;
        }

        public void setUuidName(String uuidName) {
            this.uuidName = uuidName;
        }

        public void setStartUuid(long startUuid) {
            this.startUuid = startUuid;
        }

        public void setLineId(String lineId) {
            this.lineId = lineId;
        }

        public void setLineContent(String lineContent) {
            this.lineContent = lineContent;
        }

        public void setNoteContent(String noteContent) {
            this.noteContent = noteContent;
        }

        public void setStartOffset(int startOffset) {
            this.startOffset = startOffset;
        }

        public void setEndOffset(int endOffset) {
            this.endOffset = endOffset;
        }

        public void setParagraphOffset(int paragraphOffset) {
            this.paragraphOffset = paragraphOffset;
        }

        public void setPub(int pub) {
            this.pub = pub;
        }

        public void setAgree(int agree) {
            this.agree = agree;
        }

        public void setAgreeStr(String agreeStr) {
            this.agreeStr = agreeStr;
        }

        /**
         * Reached from CommentDetail.setAgreed, so the detail's praise flag lands here.
         */
        public void setIsAgree(int isAgree) {
            this.isAgree = isAgree;
        }

        public void setReplyCount(int replyCount) {
            this.replyCount = replyCount;
        }

        public void setReplyCountStr(String replyCountStr) {
            this.replyCountStr = replyCountStr;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setCreateTimeStr(String createTimeStr) {
            this.createTimeStr = createTimeStr;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        /**
         * Read by CommentDetail.isNoteVisitor; false by default, so a note that never had it set
         * reads as not the reader's own.
         */
        public void setIsVisitor(boolean isVisitor) {
            this.isVisitor = isVisitor;
        }

        public List<PicInfo> getPicInfos() {
            return picInfos;
        }

        public void setPicInfos(List<PicInfo> picInfos) {
            this.picInfos = picInfos;
        }
    }

    /** A user of the comment pages with the marks shown beside the name (author, admin, levels). */
    public static class User implements Serializable {
        private long uid;
        private String nickname;
        private String icon;
        private int isauthor;
        private String centerAuthorId;
        private int admin;
        private int activelevel;
        /**
         * The name fields activename and fansname are stored only; the outer class reads the
         * numeric levels.
         */
        private String activename;
        private int fanslevel;
        private String fansname;
        private int isBanned;

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getIsauthor() {
            return isauthor;
        }

        public void setIsauthor(int isauthor) {
            this.isauthor = isauthor;
        }

        public String getCenterAuthorId() {
            return centerAuthorId;
        }

        public void setCenterAuthorId(String centerAuthorId) {
            this.centerAuthorId = centerAuthorId;
        }

        public int getAdmin() {
            return admin;
        }

        public void setAdmin(int admin) {
            this.admin = admin;
        }

        public int getActivelevel() {
            return activelevel;
        }

        public void setActivelevel(int activelevel) {
            this.activelevel = activelevel;
        }

        public void setActivename(String activename) {
            this.activename = activename;
        }

        public int getFanslevel() {
            return fanslevel;
        }

        public void setFanslevel(int fanslevel) {
            this.fanslevel = fanslevel;
        }

        public void setFansname(String fansname) {
            this.fansname = fansname;
        }

        public int getIsBanned() {
            return isBanned;
        }

        public void setIsBanned(int isBanned) {
            this.isBanned = isBanned;
        }
    }

    /**
     * A reply on the idea's page (noteLevel 1: to the idea, 2: to a reply, 3: to a reply of a
     * reply, 4: to a deleted one), or a paging row (status 1: earlier replies, 2: the replies in
     * between; 0 for a reply).
     */
    public static class ReplyItem implements ParaCommentItem, Serializable {
        /**
         * Kept as text, like the note id.
         */
        private String paraCmtId;
        private boolean isVisitor;
        private int agreeCount;
        private String agreeStr;
        /**
         * One int written by both setAgreed and setIsAgree; isAgreed reads it as true only for 1.
         */
        private int agreed;
        private long createTime;
        private String createTimeStr;
        private int noteLevel;
        private int status;
        private int index;
        /**
         * The original* fields are separate from the replyOriginal* fields below, which hold what
         * this reply answers.
         */
        private String originalContent;
        private List<PicInfo> originalPicInfos;
        private User originalUser;
        private int replyCount;
        private String replyCountStr;
        private String replyOriginalContent;
        private List<PicInfo> replyOriginalPicInfos;
        private User replyOriginalUser;
        private User replyRepliedOriginalUser;

        public String getParaCmtId() {
            return paraCmtId;
        }

        public void setParaCmtId(String paraCmtId) {
            this.paraCmtId = paraCmtId;
        }

        /** Whether the reader wrote this reply. */
        public boolean isVisitor() {
            return isVisitor;
        }

        public void setIsVisitor(boolean isVisitor) {
            this.isVisitor = isVisitor;
        }

        @Override
        public int getAgreeCount() {
            return agreeCount;
        }

        public void setAgreeCount(int agreeCount) {
            this.agreeCount = agreeCount;
        }

        public void setAgreeStr(String agreeStr) {
            this.agreeStr = agreeStr;
        }

        public boolean isAgreed() {
            return agreed == 1;
        }

        @Override
        public void setAgreed(int agreed) {
            this.agreed = agreed;
        }

        /**
         * Writes the same field as setAgreed, so either setter name fills the praise flag.
         */
        public void setIsAgree(int isAgree) {
            this.agreed = isAgree;
        }

        @Override
        public void addAgreeCount() {
            // No upper bound and no change to agreeStr.
            agreeCount++;
        }

        @Override
        public void reduceAgreeCount() {
            // Stops at 0: a count of 1 becomes 0, and 0 stays 0.
            if (agreeCount > 0) {
                agreeCount--;
            }
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setCreateTimeStr(String createTimeStr) {
            this.createTimeStr = createTimeStr;
        }

        public int getNoteLevel() {
            return noteLevel;
        }

        public void setNoteLevel(int noteLevel) {
            this.noteLevel = noteLevel;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getOriginalContent() {
            return originalContent;
        }

        public void setOriginalContent(String originalContent) {
            this.originalContent = originalContent;
        }

        public List<PicInfo> getOriginalPicInfos() {
            return originalPicInfos;
        }

        public void setOriginalPicInfos(List<PicInfo> originalPicInfos) {
            this.originalPicInfos = originalPicInfos;
        }

        /**
         * Gives null for a null or empty list, else the first entry: for [a, b] it returns a.
         */
        public PicInfo getFirstOriginalPic() {
            return originalPicInfos == null || originalPicInfos.isEmpty() ? null : originalPicInfos.get(0);
        }

        public User getOriginalUser() {
            return originalUser;
        }

        public void setOriginalUser(User originalUser) {
            this.originalUser = originalUser;
        }

        public long getOriginalUserUid() {
            // The original-user getters give 0, "" or false when originalUser is null.
            return originalUser == null ? 0 : originalUser.getUid();
        }

        public String getOriginalUserAuthorId() {
            return originalUser == null ? "" : originalUser.getCenterAuthorId();
        }

        public String getOriginalUserNickname() {
            return originalUser == null ? "" : originalUser.getNickname();
        }

        public String getOriginalUserIcon() {
            return originalUser == null ? "" : originalUser.getIcon();
        }

        public boolean isOriginalUserAuthor() {
            // Any nonzero isauthor counts, matching CommentDetail.isUserAuthor.
            return originalUser != null && originalUser.getIsauthor() != 0;
        }

        public boolean isOriginalUserBanned() {
            // Only exactly 1 counts, matching CommentDetail.isUserBanned.
            return originalUser != null && originalUser.getIsBanned() == 1;
        }

        public void setReplyCount(int replyCount) {
            this.replyCount = replyCount;
        }

        public void setReplyCountStr(String replyCountStr) {
            this.replyCountStr = replyCountStr;
        }

        /** The content this reply answers. */
        public String getReplyOriginalContent() {
            return replyOriginalContent;
        }

        public void setReplyOriginalContent(String replyOriginalContent) {
            this.replyOriginalContent = replyOriginalContent;
        }

        public void setReplyOriginalPicInfos(List<PicInfo> replyOriginalPicInfos) {
            this.replyOriginalPicInfos = replyOriginalPicInfos;
        }

        /**
         * Same rule as getFirstOriginalPic: null for a null or empty list, otherwise entry 0.
         */
        public PicInfo getFirstReplyOriginalPic() {
            return replyOriginalPicInfos == null || replyOriginalPicInfos.isEmpty() ? null : replyOriginalPicInfos.get(0);
        }

        /** The user this reply answers. */
        public User getReplyOriginalUser() {
            return replyOriginalUser;
        }

        public void setReplyOriginalUser(User replyOriginalUser) {
            this.replyOriginalUser = replyOriginalUser;
        }

        /** The user the answered reply itself answered (noteLevel 3). */
        public User getReplyRepliedOriginalUser() {
            // May be null when the reply does not answer a reply.
            return replyRepliedOriginalUser;
        }

        public void setReplyRepliedOriginalUser(User replyRepliedOriginalUser) {
            this.replyRepliedOriginalUser = replyRepliedOriginalUser;
        }

        /** The reply's place in the comment's reply list on the server (the paging cursor). */
        public int getIndex() {
            return index;
        }
    }
}
