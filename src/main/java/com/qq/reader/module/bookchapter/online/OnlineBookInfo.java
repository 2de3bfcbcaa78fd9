package com.qq.reader.module.bookchapter.online;

import com.qq.reader.module.readpage.business.kapai.info.KapaiInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the server says about an online book for reading it: its names, how it is paid (pay type,
 * VIP, limited free, discount), its state on the user's shelf, the author's signing and the
 * book's chapters as far as they were sent. Times are the server's date strings unless named
 * otherwise.
 */
public class OnlineBookInfo {

    private String bookId = "";
    private String bookName = "";
    private String author = "";
    private int payType;
    private long batchDownloadId;
    private boolean finished;
    private int chapterCount;
    private long activityId;
    private int commentCount;
    private boolean vip;
    private boolean inBookshelf;
    private int precollection;
    private String vipEndTime = "";
    private String limitFreeEndTime = "";
    private String limitFreeEndDate = "";
    private boolean limitFree;
    private boolean vipFree;
    private int vipFreeType;
    private int discount = 100;
    private String signTime = "";
    private String authorSign = "";
    private int bookSex;
    private int bookForm;
    private boolean ttsForbidden;
    private boolean freeChapterAd;
    private boolean monthly;
    private int priceMode;
    private int totalPrice;
    private boolean trialRead;
    private LimitFreeInfo limitFreeInfo;
    private OnlineChapterInfo chapter;
    private final Detail detail = new Detail();
    private TailInfo tailInfo = new TailInfo();
    private final List<OnlineChapter> chapters = new ArrayList<>();

    /** The book's reading details: the chapter being read, the user's rights, the switches. */
    public static class Detail {
        private boolean payChapter;
        private boolean vip;
        private boolean noteSwitchOn;
        private long maxChapterId;
        private long expireTime;
        private final PriceInfo priceInfo = new PriceInfo();

        /** The book's price: the whole book's price in coins and its free chapters. */
        public PriceInfo getPriceInfo() {
            return priceInfo;
        }

        /** The chapter being read must be paid for. */
        public boolean isPayChapter() {
            return payChapter;
        }

        /** The user reads the book as a VIP. */
        public boolean isVip() {
            return vip;
        }

        /** Paragraph notes are allowed on the book. */
        public boolean isNoteSwitchOn() {
            return noteSwitchOn;
        }

        /** The last chapter id the user may read without a further check. */
        public long getMaxChapterId() {
            return maxChapterId;
        }

        /** The end of the user's bought right to the book, in milliseconds; 0 for none. */
        public long getExpireTime() {
            return expireTime;
        }
    }

    /** The price of a book as a whole: its price in coins and how many of its chapters are free. */
    public static class PriceInfo {
        private int price;
        private int freeCount;

        public int getPrice() {
            return price;
        }

        public int getFreeCount() {
            return freeCount;
        }
    }

    /**
     * What the book's tail (the server's "tail" object) says: the ad of the book, its author (id
     * and icon), the last chapter and the info of the book's chapter files.
     */
    public static class TailInfo {
        private String adInfo = "";
        private String authorIconUrl = "";
        private String authorId = "";
        private int maxChapter;
        private String fileInfo = "";
        private KapaiInfo kapaiInfo;

        static TailInfo parse(JSONObject json) {
            TailInfo tail = new TailInfo();
            if (json == null) {
                return tail;
            }
            tail.adInfo = json.optString("adInfo");
            tail.authorIconUrl = json.optString("authorIcon");
            tail.authorId = json.optString("authorId");
            tail.maxChapter = json.optInt("maxChapter");
            tail.fileInfo = json.optString("fileInfo");
            JSONObject kapai = json.optJSONObject("kapai");
            if (kapai != null && kapai.optString("url").length() > 0) {
                tail.kapaiInfo = new KapaiInfo(kapai.optString("url"));
            }
            return tail;
        }

        public String getAdInfo() {
            return adInfo;
        }

        public String getAuthorIconUrl() {
            return authorIconUrl;
        }

        public String getAuthorId() {
            return authorId;
        }

        public int getMaxChapter() {
            return maxChapter;
        }

        public String getFileInfo() {
            return fileInfo;
        }

        /** The book's collectible card (its "kapai" object), or null when the book has none. */
        public KapaiInfo getKapaiInfo() {
            return kapaiInfo;
        }
    }

    public static OnlineBookInfo parse(JSONObject json) {
        OnlineBookInfo info = new OnlineBookInfo();
        if (json == null) {
            return info;
        }
        info.bookId = json.optString("bid", json.optString("bookId"));
        info.bookName = json.optString("title", json.optString("bookName"));
        info.author = json.optString("author");
        info.payType = json.optInt("payType");
        info.batchDownloadId = json.optLong("batchDownloadId");
        info.finished = json.optInt("finished", 0) == 1;
        info.chapterCount = json.optInt("chapterCount");
        info.activityId = json.optLong("activityId");
        info.commentCount = json.optInt("commentCount");
        info.vip = json.optInt("isVip", 0) == 1;
        info.inBookshelf = json.optInt("inBookshelf", 0) == 1;
        info.precollection = json.optInt("isPrecollection", 0);
        info.vipEndTime = json.optString("vipEndTime");
        info.limitFreeEndTime = json.optString("limitFreeEndTime");
        info.limitFreeEndDate = json.optString("limitFreeEndDate", info.limitFreeEndTime);
        info.limitFree = json.optInt("isLimitFree", 0) == 1;
        info.vipFree = json.optInt("isVipFree", 0) == 1;
        info.vipFreeType = json.optInt("vipFreeType");
        info.discount = json.optInt("discount", 100);
        info.signTime = json.optString("signTime");
        info.authorSign = json.optString("authorSign");
        info.bookSex = json.optInt("bookSex");
        info.bookForm = json.optInt("bookForm");
        info.ttsForbidden = json.optInt("ttsForbidden", 0) == 1;
        info.freeChapterAd = json.optInt("freeChapterAd", 0) == 1;
        info.monthly = json.optInt("isMonthly", 0) == 1;
        info.priceMode = json.optInt("priceMode");
        info.totalPrice = json.optInt("totalPrice");
        info.trialRead = json.optInt("trialRead", 0) == 1;
        info.limitFreeInfo = LimitFreeInfo.parse(json.optJSONObject("limitFree"));
        info.tailInfo = TailInfo.parse(json.optJSONObject("tail"));
        info.detail.payChapter = json.optInt("isPayChapter", 0) == 1;
        info.detail.vip = info.vip;
        info.detail.noteSwitchOn = json.optInt("noteSwitch", 1) == 1;
        info.detail.maxChapterId = json.optLong("maxChapterId");
        info.detail.expireTime = json.optLong("expireTime");
        info.detail.priceInfo.price = info.totalPrice;
        info.detail.priceInfo.freeCount = json.optInt("freeCount");
        JSONObject right = json.optJSONObject("chapterRight");
        if (right != null) {
            OnlineChapterInfo chapterInfo = new OnlineChapterInfo(info.bookId);
            chapterInfo.setStatus(right.optInt("status"));
            chapterInfo.setExpireTime(right.optLong("expireTime"));
            info.chapter = chapterInfo;
        }
        JSONArray list = json.optJSONArray("chapters");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            OnlineChapter chapter = new OnlineChapter();
            chapter.setChapterId(item.optLong("ccid", item.optLong("chapterId")));
            chapter.setChapterName(item.optString("title", item.optString("chapterName")));
            chapter.setIndex(item.optInt("index", i + 1));
            info.chapters.add(chapter);
        }
        return info;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId == null ? "" : bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName == null ? "" : bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author == null ? "" : author;
    }

    public int getPayType() {
        return payType;
    }

    /** Above 0 when the book has a batch download (a whole-book package). */
    public long getBatchDownloadId() {
        return batchDownloadId;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public long getActivityId() {
        return activityId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isInBookshelf() {
        return inBookshelf;
    }

    /** 1 when the book is pre-collected (on the shelf before it is published). */
    public int isPrecollection() {
        return precollection;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public String getLimitFreeEndTime() {
        return limitFreeEndTime;
    }

    public String getLimitFreeEndDate() {
        return limitFreeEndDate;
    }

    public boolean isLimitFree() {
        return limitFree;
    }

    public boolean isVipFree() {
        return vipFree;
    }

    public int getVipFreeType() {
        return vipFreeType;
    }

    /** The price in percent of the full price, 100 for none. */
    public int getDiscount() {
        return discount;
    }

    public boolean isDiscounted() {
        return discount > 0 && discount < 100;
    }

    public String getSignTime() {
        return signTime;
    }

    public String getAuthorSign() {
        return authorSign;
    }

    public int getBookSex() {
        return bookSex;
    }

    public int getBookForm() {
        return bookForm;
    }

    public boolean isTtsForbidden() {
        return ttsForbidden;
    }

    public boolean hasFreeChapterAd() {
        return freeChapterAd;
    }

    /** 1 when the book is sold by chapter, otherwise as a whole. */
    public int getPriceMode() {
        return priceMode;
    }

    /** The price of the whole book, in coins. */
    public int getTotalPrice() {
        return totalPrice;
    }

    /** The chapter being read is a trial (read before it is bought). */
    public boolean isTrialRead() {
        return trialRead;
    }

    /** Part of a monthly subscription. */
    public boolean isMonthly() {
        return monthly;
    }

    public LimitFreeInfo getLimitFreeInfo() {
        return limitFreeInfo;
    }

    public TailInfo getBookTailInfo() {
        return tailInfo;
    }

    public Detail getDetail() {
        return detail;
    }

    /** The user's right to the book's file, when the server sent one. */
    public OnlineChapterInfo getChapter() {
        return chapter;
    }

    /** The chapter with this id among those sent, or null. */
    public OnlineChapter getChapter(long chapterId) {
        for (OnlineChapter c : chapters) {
            if (c.getChapterId() == chapterId) {
                return c;
            }
        }
        return null;
    }
}
