/*
 * Holds an online book's metadata, pricing counts and chapter list as plain fields filled through
 * setters. Chapters live in a list that getChapterAt reads by 1-based position. addChapters also
 * records each added chapter's index under its end offset in chapterIndexMap, while setChapters
 * replaces the list without touching that map. getBookletList derives one chapter per booklet id
 * from the list, and InfoComparator sorts discount infos. The getters never return the voucher
 * list or the book detail as null.
 */
package com.qq.reader.module.bookchapter.online;

import android.util.LongSparseArray;
import android.util.SparseArray;

import com.qq.reader.common.charge.voucher.entity.VoucherRule;
import com.qq.reader.module.bookchapter.diradapter.DirItemInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OnlineBook {
	/**
	 * 来源
	 */
	private String origin;
	/**
	 * 书名
	 */
	private String bookName;
	/**
	 * 作者
	 */
	private String authorName;
	/**
	 * 书籍状态
	 */
	private int bookStatus;
	/**
	 * 书简介
	 */
	private String description;
	/**
	 * 书唯一id
	 */
	private String bookId;
	
	/**
	 * 数据来源
	 */
	private String source;
	/**
	 * 总章节数
	 */
	private int totalCount;
	/**
	 * 章节数
	 */
	private int chapterCount;
	/**
	 * 已下载章节数
	 */
	private int downloadedCount;
	/**
	 * 更新时间
	 */
	private long updateStamp;
	/**
	 * 最新章节名称
	 */
	private String latestChapter;
	/**
	 * 数据版本
	 */
	private int version;
	/**
	 * 章节类型
	 */
	private int chapterType;
	/**
	 * 排序方式
	 */
	private int sortType;
	/**
	 * 分组编号
	 */
	private long groupId = -1;
	/**
	 * 上次更新时间文本
	 */
	private String lastUpdateText;
	
	/**
	 * 书籍封面图
	 */
	private String coverUrl;
	/**
	 * 图片url
	 */
	private String imageUrl;

	private String  lastChapterUrl;
	
	private String tocUrl;
	
	/**
	 * vip章节
	 */
	private int vipCount = 0;
	/**
	 * vip状态
	 */
	private int vipStatus;
	/**
	 * 免费章数
	 */
	private int freeChapterCount = 0;
	
	/**
	 *最大可选择的章节数 
	 */
	private int maxCount=100;
	
	/**
	 * 选中的章节index
	 */
	private int selectedIndex=-1;
	
		
	/**
	 * 子章节
	 */
	private List<OnlineChapter> chapters;
	/**
	 * 圈存(代金券)列表
	 */
	private List<VoucherRule> vouchers = new ArrayList<VoucherRule>();
	
	private int subscribedCount;
	
	/**
	 * 免费章数
	 */
	private int freeCount;
	/** 已解锁的章节 */
	private List<OnlineChapter> unlockedChapters;
	private List<DirItemInfo> dirItems; // 分卷信息
	private int pageCount;
	private String dirUrl;
	private int dirVersion;
	
	/**
	 * Maps a chapter's end offset to its index; addChapters appends to it, and setChapterIndexMap
	 * replaces it wholesale.
	 */
	private LongSparseArray<Integer> chapterIndexMap = new LongSparseArray<Integer>();
	
	public boolean autoBuy = false;
	/**
	 * Replaced wholesale by setTimeMap; no method in this class writes entries into it.
	 */
	private SparseArray<Long> timeMap = new SparseArray<Long>();
	/**
	 * Orders discount infos by ascending discountValue: a lower value sorts first and equal values
	 * compare as 0, e.g. 8 against 5 gives 1.
	 */
	public static class InfoComparator implements Comparator<OnlineChapterDiscountInfo> {
        @Override
        public int compare(OnlineChapterDiscountInfo o1, OnlineChapterDiscountInfo o2) {
            return (o1.discountValue > o2.discountValue ? 1 : (o1.discountValue < o2.discountValue ? -1 : 0));
        }
    }
	public String getBookName() {
	    return bookName;
	}

	private int pageSize;

    /**
     * Takes a 1-based position: with three chapters, index 1 returns the first and index 3 the
     * last, while 0, 4 or a null list return null.
     */
    public OnlineChapter getChapterAt(int index) {
        if (this.chapters != null) {
            if (index <= this.chapters.size() && index > 0) 
                return this.chapters.get(index -1);
            else
                return null;
        }
        return null;
    }
	public int getChapterType() {
	    return chapterType;
	}

	private long updateTime;

	public void setUpdateTime(long time) {
	    this.updateTime = time;
	}
    /**
     * Null until setDirItems is called.
     */
    public List<DirItemInfo> getDirItems() {
      return dirItems;
    }
	public int getVipStatus() {
	    return vipStatus;
	}

    public void setWordCount(int wordCount) {
	    this.wordCount = wordCount;
	}

	public String getLastChapterUrl() {
	    return lastChapterUrl;
	}

	public void setTocUrl(String tocUrl) {
	    this.tocUrl = tocUrl;
	}

	public int getPageSize() {
	    return pageSize;
	}

	public void setBookStatus(int status) {
	    bookStatus = status;
	}

	/**
	 * Returns the live map, so changes made by the caller show in later lookups and in later
	 * addChapters calls.
	 */
	public LongSparseArray<Integer> getChapterIndexMap() {
	    return chapterIndexMap;
	}

	public int getTotalCount() {
	    return totalCount;
	}

	public long getTotalSize() {
	    return totalSize;
	}

	/**
	 * Returns -1 until setGroupId stores a group.
	 */
	public long getGroupId() {
	    return groupId;
	}

    public void setLastUpdateText(String lastUpdateText) {
	    this.lastUpdateText = lastUpdateText;
	}

	public int getFreeCount() {
	    return freeCount;
	}

	public int getSortType() {
	    return sortType;
	}

	public String getAuthorName() {
	    return authorName;
	}

	public String getDescription() {
	    return description;
	}

	/**
	 * Returns the live list, which setVouchers refills in place.
	 */
	public List<VoucherRule> getVouchers() {
	    return vouchers;
	}

	public boolean isAutoBuy() {
	    return autoBuy;
	}

    public void setSelectedIndex(int index) {
	    this.selectedIndex = index;
	}

	public void setDownloadedCount(int downloadedCount) {
	    this.downloadedCount = downloadedCount;
	}

	public void setChapterCount(int chapterCount) {
	    this.chapterCount = chapterCount;
	}

	public void setUpdateStamp(long updateStamp) {
	    this.updateStamp = updateStamp;
	}

	public void setVersion(int version) {
	    this.version = version;
	}

	public void setOrigin(String origin) {
	    this.origin = origin;
	}

    /**
     * Adds each chapter to the list and stores its index in chapterIndexMap under its end offset.
     * The list must already be set, because a null list throws here. LongSparseArray.append is
     * fastest when offsets arrive in increasing order and otherwise falls back to an ordinary
     * insert; a repeated offset overwrites the earlier index.
     */
    public void addChapters(List<OnlineChapter> chapters) {
        for (OnlineChapter chapter : chapters) {
            this.chapters.add(chapter);
            this.chapterIndexMap.append(chapter.getEndOffset(), chapter.getIndex());
        }
	}

	public void setLatestChapter(String latestChapter) {
	    this.latestChapter = latestChapter;
	}

	public void setBookName(String bookName) {
	    this.bookName = bookName;
	}

	public int getDownloadedCount() {
	    return downloadedCount;
	}

	public long getUpdateStamp() {
	    return updateStamp;
	}

	public void setChapterType(int chapterType) {
	    this.chapterType = chapterType;
	}

	public String getOrigin() {
	    return origin;
	}

	public void setBookId(String bookId) {
	    this.bookId = bookId;
	}

	public void setDirItems(List<DirItemInfo> dirInfoItems) {
      dirItems = dirInfoItems;
    }

    public String getLatestChapter() {
	    return latestChapter;
	}

	public String getBookId() {
	    return bookId;
	}

	public void setCoverUrl(String coverUrl) {
	    this.coverUrl = coverUrl;
	}

	private long totalSize;

	public void parseFirstWord(String json) {
		try {
			String firstWord = json.split(" ")[0];
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}
	public String getCoverUrl() {
	    return coverUrl;
	}

	public void setUnlockedChapters(List<OnlineChapter> chapters) {
	    this.unlockedChapters = chapters;
	}
	public String getImageUrl() {
	    return imageUrl;
	}

    public void setImageUrl(String imageUrl) {
	    this.imageUrl = imageUrl;
	}

    public int getSubscribedCount() {
	    return subscribedCount;
	}

	public void setLastChapterUrl(String lastChapterUrl) {
	    this.lastChapterUrl = lastChapterUrl;
	}

	public int getVipCount() {
	    return vipCount;
	}
	public int getDirVersion() {
      return dirVersion;
    }

	public void setSubscribedCount(int subscribedCount) {
	    this.subscribedCount = subscribedCount;
	}

    /**
     * Returns the live map rather than a copy.
     */
    public SparseArray<Long> getTimeMap() {
	    return timeMap;
	}
	public void setVipCount(int vipCount) {
	    this.vipCount = vipCount;
	}

	/** The reading details of the book (the user's rights, the switches) from its last chapter load. */
	private OnlineBookInfo.Detail bookDetail = new OnlineBookInfo.Detail();

	public OnlineBookInfo.Detail getBookDetail() {
	    return bookDetail;
	}

	/**
	 * A null argument is replaced by an empty Detail instead of being stored.
	 */
	public void setBookDetail(OnlineBookInfo.Detail bookDetail) {
	    this.bookDetail = bookDetail == null ? new OnlineBookInfo.Detail() : bookDetail;
	}

	/** The same as getChapters(). */
	public List<OnlineChapter> getChapterList() {
	    return getChapters();
	}

	/** The volumes (booklets) of the book: the first chapter of each, in chapter order. */
	public List<OnlineChapter> getBookletList() {
	    // A fresh list is built on each call, so changing it does not touch the book's chapters.
	    List<OnlineChapter> booklets = new ArrayList<OnlineChapter>();
	    java.util.Set<String> seen = new java.util.HashSet<String>();
	    List<OnlineChapter> chapters = getChapters();
	    // A book with no chapter list yet yields an empty list rather than null.
	    if (chapters == null) {
	        return booklets;
	    }
	    for (OnlineChapter chapter : chapters) {
	        String id = chapter.getmBookletId();
	        // Set.add returns false for an id already seen, so only the first chapter of each
	        // booklet is kept, and chapters without a booklet id are skipped; ids A, A, B, null, B
	        // give the first and third chapters.
	        if (id != null && seen.add(id)) {
	            booklets.add(chapter);
	        }
	    }
	    return booklets;
	}

	/**
	 * Returns the live list; it is null until setChapters is called.
	 */
	public List<OnlineChapter> getChapters() {
	    return chapters;
	}
	private int wordCount;

    public void setDirVersion(int dirVersion) {
      this.dirVersion = dirVersion;
    }

	public void setPageSize(int pageSize) {
	    this.pageSize = pageSize;
	}

    /**
     * Kept apart from freeCount; each has its own setter and defaults to 0.
     */
    public int getFreeChapterCount() {
	    return freeChapterCount;
	}

	/**
	 * After the map is replaced, later addChapters calls write into the new map.
	 */
	public void setChapterIndexMap(LongSparseArray<Integer> chapterIndexMap) {
	    this.chapterIndexMap = chapterIndexMap;
	}
	/**
	 * Defaults to 100 until setMaxCount changes it.
	 */
	public int getMaxCount() {
		return maxCount;
	}

	public void setTotalCount(int totalCount) {
	    this.totalCount = totalCount;
	}
	public String getDirUrl() {
      return dirUrl;
    }

    public void setTimeMap(SparseArray<Long> timeMap) {
	    this.timeMap = timeMap;
	}

	public void setTotalSize(long totalSize) {
	    this.totalSize = totalSize;
	}

    public String getSource() {
	    return source;
	}

	public int getPageCount() {
      return pageCount;
    }

	public void setGroupId(long group_id) {
	    this.groupId = group_id;
	}

	public long getUpdateTime() {
	    return updateTime;
	}
    /**
     * Only the list is replaced; chapterIndexMap keeps whatever offsets it held before.
     */
    public void setChapters(List<OnlineChapter> onlineChapters) {
	    this.chapters = onlineChapters;
	}

	public void setFreeCount(int freeCount) {
	    this.freeCount = freeCount;
	}

	public int getWordCount() {
	    return wordCount;
	}
    public void setFreeChapterCount(int freeChapterCount) {
	    this.freeChapterCount = freeChapterCount;
	}

	public void setSortType(int type) {
	    this.sortType = type;
	}

	public String getTocUrl() {
	    return tocUrl;
	}
	public void setCategoryName(String categoryName) {
	}
	public void setAuthorName(String authorName) {
	    this.authorName = authorName;
	}
	public int getBookStatus() {
	    return bookStatus;
	}

	public void setSubCategoryName(String subCategoryName) {
	}

  public void setDescription(String description) {
	    this.description = description;
	}

	public String getLastUpdateText() {
	    return lastUpdateText;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

    /**
     * Copies into the existing list, so a list obtained earlier from getVouchers sees the new
     * rules. The old entries are cleared first, and a null argument then throws from addAll.
     */
    public void setVouchers(ArrayList<VoucherRule> vouchers) {
	    this.vouchers.clear();
	    this.vouchers.addAll(vouchers);
	}
	/**
	 * Returns -1 until setSelectedIndex stores a position.
	 */
	public int getSelectedIndex() {
	    return selectedIndex;
	}

  public void setDirUrl(String dirUrl) {
    this.dirUrl = dirUrl;
  }

	public void setReadCount(int readCount) {
	}
    public int getChapterCount() {
	    return chapterCount;
	}

	public void setSource(String source) {
	    this.source = source;
	}
	public void setTagText(String tagText) {
	}
	public int getVersion() {
	    return version;
	}

  public void setPageCount(int pageCount) {
    this.pageCount = pageCount;
  }

	public void setScore(int score) {
	}

	public void setCopyrightInfo(String copyrightInfo) {
	}

	public void setPublisher(String publisher) {
	}

	public void setExplainInfo(JSONObject object) {
	}

	public void setPriority(int priority) {
	}

	public void setChapterStatic(int chapterStatic) {
	}

	public void setDownloadFlag(int downloadFlag) {
	}

	public void setCommentCount(int commentCount) {
	}

	public void setTranslator(String translator) {
	}

	public void setKeywords(String keywords) {
	}

	public void setDescByIndex(boolean descByIndex) {
	}

	public void setOriginTextType(int originTextType) {
	}

	public void setMonthTicket(long monthTicket) {
	}

	public void setSeriesName(String seriesName) {
	}

	public void setOnlineChapterRate(String onlineChapterRate) {
	}

	public void setRecommendText(String recommendText) {
	}

	public void setFansCount(int fansCount) {
	}

	public void setRewardReminder(String rewardReminder) {
	}

	public void setShareUrl(String shareUrl) {
	}

	public void setRankType(int rankType) {
	}

	public void setGender(int gender) {
	}

  public void setFormatName(String formatName) {
	}
	public void setLanguage(String language) {
	}

	public void setEditorComment(String editorComment) {
	}

	public void setSyncTime(long synchTime) {
	}

	public void setDiscount(int discount) {
	}
	public void setUseParagraphTts(boolean useParagraphTTS) {
	}

	public void setCommend(int commend) {
	}
    public void setChapterDoubleId(String chapterDoubleId) {
	}

	public void setFinished(boolean finished) {
	}

	public void setAuthorIcon(String authorIcon) {
	}

	public void setAuthorId(String authorId) {
	}

	public void setPublishType(int publishType) {
	}

	public void setFree(boolean free) {
	}

	public void setBadgeText(String badgeText) {
	}

	public void setShowAd(boolean showAd) {
	}

	public void setPromotionText(String promotionText) {
	}

	public void setExtraInfo(String extraInfo) {
	}

	public void setFinishTimeText(String finishTimeText) {
	}

	public void setChapterMap(HashMap<Long, OnlineChapter> chapterMap) {
	}

	public void setLimitType(int limitType) {
	}

	public void setHasVolume(boolean hasVolume) {
	}
}
