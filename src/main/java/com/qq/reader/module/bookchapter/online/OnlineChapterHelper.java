package com.qq.reader.module.bookchapter.online;

import com.xx.reader.bookshelf.db.OnlineTagHandle;

import org.json.JSONObject;

import java.util.List;

/**
 * The chapter data of an online book that a chapter load brought: the book's info, its chapter
 * list, and the outcome of the load for the chapter asked for (its index and id, the read result,
 * the buy and pay state, the download info of a bought whole book).
 */
public class OnlineChapterHelper {

    /** getReadResult(): the chapter can be read. */
    public static final int READ_OK = 0;
    /** getReadResult(): the chapter must be bought first. */
    public static final int READ_NEED_BUY = 3;

    private final String bookId;
    private OnlineBookInfo bookInfo;
    private final OnlineChapterList chapterList;
    private boolean fromCache;
    private int readResult;
    private int chapterIndex;
    private long chapterId;
    private int buyInfoStatus;
    private int payStatus;
    private String downloadInfo = "";

    public OnlineChapterHelper(String bookId) {
        this.bookId = bookId;
        this.bookInfo = new OnlineBookInfo();
        this.bookInfo.setBookId(bookId);
        this.chapterList = new OnlineChapterList(bookId);
    }

    /** Takes the "data" of a chapter list answer; fromCache tells it came from the local copy. */
    public synchronized void parse(JSONObject data, boolean fromCache) {
        this.fromCache = fromCache;
        if (data == null) {
            return;
        }
        JSONObject info = data.optJSONObject("bookInfo");
        bookInfo = OnlineBookInfo.parse(info != null ? info : data);
        if (bookInfo.getBookId().length() == 0) {
            bookInfo.setBookId(bookId);
        }
        chapterList.parse(data);
        readResult = data.optInt("readResult", READ_OK);
        chapterIndex = data.optInt("chapterIndex", chapterIndex);
        chapterId = data.optLong("chapterId", chapterId);
        buyInfoStatus = data.optInt("buyInfoStatus");
        payStatus = data.optInt("payStatus");
        downloadInfo = data.optString("downloadInfo");
    }

    public String getBookId() {
        return bookId;
    }

    public synchronized OnlineBookInfo getBookInfo() {
        return bookInfo;
    }

    public synchronized OnlineBookInfo.Detail getBookDetail() {
        return bookInfo.getDetail();
    }

    public OnlineBookInfo.TailInfo getBookTailInfo() {
        return getBookInfo().getBookTailInfo();
    }

    public int getPayType() {
        return getBookInfo().getPayType();
    }

    /** The book comes as one package that can be downloaded whole. */
    public boolean canDownloadWhole() {
        OnlineBookInfo info = getBookInfo();
        return info.getBatchDownloadId() > 0L && info.isFinished();
    }

    public OnlineChapterList getOnlineChapterList() {
        return chapterList;
    }

    /** The book with the chapters and details of this load. */
    public OnlineBook getOnlineBook() {
        OnlineBookInfo info = getBookInfo();
        OnlineBook book = new OnlineBook();
        book.setBookId(bookId);
        book.setBookName(info.getBookName());
        book.setChapters(new java.util.ArrayList<>(chapterList.getChapters()));
        book.setBookDetail(info.getDetail());
        return book;
    }

    public List<OnlineChapter> getChapterList() {
        return chapterList.getChapters();
    }

    /** The name of the chapter at this index (1-based), or "" when it is not in the list. */
    public String getChapterName(int index) {
        for (OnlineChapter chapter : chapterList.getChapters()) {
            if (chapter.getIndex() == index) {
                return chapter.getChapterName();
            }
        }
        return "";
    }

    /** The chapter at this index (1-based), or null when it is not in the list. */
    public OnlineChapter getChapterInfo(int index) {
        for (OnlineChapter chapter : chapterList.getChapters()) {
            if (chapter.getIndex() == index) {
                return chapter;
            }
        }
        return null;
    }

    /** Where the downloaded file of the chapter with this id lies. */
    public String getChapterFilePath(long chapterId) {
        return OnlineTagHandle.getChapterFilePath(bookId, chapterId);
    }

    /** The index of the chapter with this id, or 0 when it is not in the list. */
    public int getChapterIndex(long chapterId) {
        for (OnlineChapter chapter : chapterList.getChapters()) {
            if (chapter.getChapterId() == chapterId) {
                return chapter.getIndex();
            }
        }
        return 0;
    }

    public synchronized int getChapterIndex() {
        return chapterIndex;
    }

    /** The id of the chapter of the load, as text ("" before one). */
    public synchronized String getChapterId() {
        return chapterId > 0L ? String.valueOf(chapterId) : "";
    }

    public synchronized int getReadResult() {
        return readResult;
    }

    public synchronized boolean isFromCache() {
        return fromCache;
    }

    public synchronized int getBuyInfoStatus() {
        return buyInfoStatus;
    }

    /** 2 when the chapter asked for was paid by this load. */
    public synchronized int getPayStatus() {
        return payStatus;
    }

    /** The download address of a bought whole book, "" when there is none. */
    public synchronized String getDownloadInfo() {
        return downloadInfo;
    }
}
