package com.qq.reader.readengine.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.qq.reader.module.bookchapter.online.OnlineBookInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * A book the reader opens: where its file is, its names and author, how its text is encoded, and,
 * for a book of the store, its net id.
 */
public abstract class QRBook {
    /** Read type: a local file. */
    public static final int READ_TYPE_LOCAL = 0;
    /** Read type: an online book read chapter by chapter. */
    public static final int READ_TYPE_ONLINE = 1;
    /** Read type: an online epub book. */
    public static final int READ_TYPE_ONLINE_EPUB = 3;

    /** Page command of the saved paging state: 100 restore it, 101 rebuild the pages at the read point, 102 rebuild them from the buffer start. */
    public int mTurePageCmd;
    /** Saved paging state: start offsets of the pages in the text buffer, the page shown, the font size they were built with. */
    public int[] mTruePageBytes;
    public int mCurBufferPageIndex;
    public float mTruePageFont;

    protected String bookName;
    protected String bookPath;
    protected String author;
    protected int encoding;
    protected long bookNetId;
    protected String bookLocalId;
    protected String bookShortName;
    protected String authorId;
    protected int readType = READ_TYPE_LOCAL;
    protected int encrypted_flag;
    protected boolean finish;
    protected final ArrayList<Object> chapters = new ArrayList<Object>();
    protected VoteInfo bookVoteInfo;
    protected boolean hasRedpacket;
    protected Bitmap headPageBitmap;
    protected boolean showSimpleDetailLayer;
    /** From the online book's tag: the author's verified sign and since when, the book's audience (0 male, 1 female) and form (0 book, 1 comic). */
    protected String authorSign;
    protected String signTime;
    protected int bookSex;
    protected int bookForm;
    /** The author's round icon shown on the book's head page. */
    protected Drawable authorIconDrawable;
    /** The tail of an online book's info (its ad, author, last chapter, chapter files, card), as its chapter list brought it. */
    protected OnlineBookInfo.TailInfo bookTailInfo;

    /** Which of the three vote positions (recommend, month ticket, reward) the book takes part in. */
    public static class VoteInfo {
        public final boolean firstPosEnable;
        public final boolean secondPosEnable;
        public final boolean thirdPosEnable;

        public VoteInfo(boolean firstPosEnable, boolean secondPosEnable, boolean thirdPosEnable) {
            this.firstPosEnable = firstPosEnable;
            this.secondPosEnable = secondPosEnable;
            this.thirdPosEnable = thirdPosEnable;
        }
    }

    /** Read chapter by chapter from the net: online text and online epub books. */
    public static boolean isOnlineChapterRead(int readType) {
        return readType == READ_TYPE_ONLINE || readType == READ_TYPE_ONLINE_EPUB;
    }

    /** The chapter names come from the online chapter list. */
    public static boolean isUseOnlineChapter(int readType) {
        return readType == READ_TYPE_ONLINE;
    }

    /** The chapter names come from the chapters found in the local file. */
    public static boolean isUseLocalChapter(int readType) {
        return readType == READ_TYPE_LOCAL;
    }

    protected QRBook(String bookName, String bookPath, String author, int encoding, long bookNetId) {
        this.bookName = bookName;
        this.bookPath = bookPath;
        this.author = author;
        this.encoding = encoding;
        this.bookNetId = bookNetId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookPath() {
        return bookPath;
    }

    public String getAuthor() {
        return author;
    }

    /** One of BookFileUtils' ENCODING_ values. */
    public int getEncoding() {
        return encoding;
    }

    public long getBookNetId() {
        return bookNetId;
    }

    public String getBookLocalId() {
        return bookLocalId;
    }

    public void setBookLocalId(String bookLocalId) {
        this.bookLocalId = bookLocalId;
    }

    /** The name to show where room is short; the full name when none was given. */
    public String getBookShortName() {
        return bookShortName != null && bookShortName.length() > 0 ? bookShortName : bookName;
    }

    public void setBookShortName(String bookShortName) {
        this.bookShortName = bookShortName;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public int getEncrypted_flag() {
        return encrypted_flag;
    }

    public void setEncrypted_flag(int encrypted_flag) {
        this.encrypted_flag = encrypted_flag;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    /** Size of the book's file in bytes; 0 when there is no file. */
    public long getLength() {
        if (bookPath == null) {
            return 0;
        }
        File file = new File(bookPath);
        return file.isFile() ? file.length() : 0;
    }

    /** Adds the chapters of the online chapter list to the book. */
    public void addChapters(java.util.List list) {
        if (list != null) {
            chapters.addAll(list);
        }
    }

    public VoteInfo getBookVoteInfo() {
        return bookVoteInfo;
    }

    public void setBookVoteInfo(boolean firstPosEnable, boolean secondPosEnable, boolean thirdPosEnable) {
        this.bookVoteInfo = new VoteInfo(firstPosEnable, secondPosEnable, thirdPosEnable);
    }

    public boolean hasRedpacket() {
        return hasRedpacket;
    }

    public void setHasRedpacket(boolean hasRedpacket) {
        this.hasRedpacket = hasRedpacket;
    }

    /** The picture of the book's head page; null drops it so it is drawn anew. */
    public void setHeadPageBitmap(Bitmap bitmap) {
        this.headPageBitmap = bitmap;
    }

    /** An online book that opens on its simple detail layer (the book's info before the first chapter). */
    public boolean isShowSimpleDetailLayer() {
        return showSimpleDetailLayer && isOnlineChapterRead(readType);
    }

    public void setShowSimpleDetailLayer(boolean show) {
        this.showSimpleDetailLayer = show;
    }

    public String getAuthorSign() {
        return authorSign;
    }

    public void setAuthorSign(String authorSign) {
        this.authorSign = authorSign;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public int getBookSex() {
        return bookSex;
    }

    public void setBookSex(int bookSex) {
        this.bookSex = bookSex;
    }

    public int getBookForm() {
        return bookForm;
    }

    public void setBookForm(int bookForm) {
        this.bookForm = bookForm;
    }

    public Drawable getAuthorIconDrawable() {
        return authorIconDrawable;
    }

    public void setAuthorIconDrawable(Drawable drawable) {
        this.authorIconDrawable = drawable;
    }

    /** The kind of the book as the reader's pages draw it: 2 for an EPUB book, 1 for a text book. */
    public int getBookType() {
        return this instanceof QREPubBook ? 2 : 1;
    }

    public OnlineBookInfo.TailInfo getBookTailInfo() {
        return bookTailInfo;
    }

    public void setBookTailInfo(OnlineBookInfo.TailInfo bookTailInfo) {
        this.bookTailInfo = bookTailInfo;
    }
}
