/*
 * Holds one chapter's identifiers, its offsets within the book text, its file data, and its price
 * and state codes, all filled through setters. A few getters turn state codes into flags. Equality
 * and hashing both rest on the pair of chapter id and index. The booklet id held here is the key
 * that OnlineBook.getBookletList groups chapters by.
 */
package com.qq.reader.module.bookchapter.online;

import android.text.TextUtils;

import com.xx.reader.bookshelf.db.OnlineTagHandle;

import java.io.File;
import java.util.ArrayList;

public class OnlineChapter {
	protected float rate;
	/**
	 * 章节在文件的开始偏移Offset
	 */
	private long startOffset;
	/**
	 * 章节标题
	 */
	private String chapterName;

	/**
	 * Returns the same value as getUUID.
	 */
	public long getChapterId() {
		return chapterId;
	}

	public void setChapterId(long chapterId) {
		this.chapterId = chapterId;
	}
	/**
	 * 章节标题在文件的偏移Offset
	 */
	private long fileOffset;
	/**
	 * 章节唯一Id
	 */
	private long chapterId;

	/**
	 * 章节在文本中的结束偏移Offset
	 */
	private long endOffset;
	/**
	 * 章节序号
	 */
	private long sequence;
	/**
	 * 章节下载状态
	 */
	private int downloadState;
	/**
	 * 购买状态，1为已购买
	 */
	private int payState;
	/**
	 * 章节审核状态
	 */
	private int auditState = 0;
	/**
	 * 章节索引
	 */
	private int index;
	/**
	 * 章节文件大小
	 */
	private long fileSize;
	/**
	 * 章节价格
	 */
	private float price;
	/**
	 * 章节收费类型
	 */
	private int chargeType;
	/**
	 * 章节来源type
	 */
	private int sourceType = 0;
	/**
	 * 分卷序号
	 */
	private int volume;

	public OnlineChapter() {
		new ArrayList<String>();
	}

	/**
	 * Names the chapter's text file after its sequence, e.g. sequence 12 gives "12.txt".
	 */
	public String getTxtFileName() {
		return getSequence() + ".txt";
	}

	public void setSequence(long sequence) {
	    this.sequence = sequence;
	}

	public void setIndex(int index) {
	    this.index = index;
	}

	/**
	 * 章节备注
	 */
	private String remark = "";
	
	/**
	 * A null remark is ignored and the old value kept, so the default empty string stays until a
	 * real remark is set.
	 */
	public void setRemark(String remark) {
    if (remark != null)
        this.remark = remark;
    }

	public void setFilePath(String filePath) {
	    this.filePath = filePath;
	}

	public void setStartOffset(long startOffset) {
	    this.startOffset = startOffset;
	}

	public void setPayState(int payState) {
	    this.payState = payState;
	}

	public void setDownloadState(int downloadState) {
	    this.downloadState = downloadState;
	}

	public void setPrice(float price) {
	    this.price = price;
	}

	public void setRate(float rate) {
	    this.rate = rate;
	}

	public String getChapterUnit() {
	    return "章";
	}

	/**
	 * Audit state defaults to 0, so a new chapter does not count as finished until state 2 is set.
	 */
	public boolean isFinished() {
		return auditState == 2;
	}

	/**
	 * Charge types 1 and 2 count as available; the default 0 and any other value do not.
	 */
	public boolean isAvailable() {
	    return chargeType == 2 || chargeType == 1;
	}
	public void setAuditState(int auditState) {
	    this.auditState = auditState;
	}

	public void setEndOffset(long endOffset) {
	    this.endOffset = endOffset;
	}

	public void setChargeType(int chargeType) {
	    this.chargeType = chargeType;
	}

	public void setFileSize(long fileSize) {
	    this.fileSize = fileSize;
	}

	public void setVolume(int volume) {
	    this.volume = volume;
	}

	public void checkTitle(String title) {
		if (TextUtils.isEmpty(title)) {
		}
	}

	public boolean isPaid() {
	    return payState == 1;
	}

	public long getSequence() {
	    return sequence;
	}

	public int getIndex() {
	    return index;
	}

    /**
     * Two chapters are equal only when both chapter id and index match, so the same id at two
     * positions gives two distinct entries in a set.
     */
    @Override
    public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof OnlineChapter)) {
		    return false;
		}
		final OnlineChapter other = (OnlineChapter)obj;
		return (chapterId == other.chapterId && index == other.index);
	}

	@Override
	public int hashCode() {
		final int Prime = 31;
		int result = 1;
		// Folds the 64-bit id into 32 bits by xoring its halves before mixing in the index;
		// chapter id 5 with index 2 gives 31 + 5 = 36, then 36 * 31 + 2 = 1118.
		result = (int) (Prime * result + ((chapterId ^ (chapterId >>> 32))));
		result = Prime * result + index;
		return result;
	}

	public int getSourceType() {
      return sourceType;
    }

    /**
     * Returns an empty string when remark is null.
     */
    public String getRemark() {
		return remark == null ? "" : remark;
	}

	public String getFilePath() {
	    return filePath;
	}

	public long getStartOffset() {
	    return startOffset;
	}

	public int getPayState() {
	    return payState;
	}

    public int getDownloadState() {
	    return downloadState;
	}

	public float getPrice() {
	    return price;
	}
    public float getRate() {
	    return rate;
	}
	public void setChapterName(String chapterName) {
	    this.chapterName = chapterName;
	}

	public void setWordCount(int wordCount) {
	}

	public void setFreeType(int freeType) {
	}

	public void setVipType(int vipType) {
	}

	public void setListenFlag(int listenFlag) {
	}

	public void setLockStatus(int lockStatus) {
	}
	public void setPublishTime(String publishTime) {
	}

    public int getAuditState() {
	    return auditState;
	}

	public long getEndOffset() {
	    return endOffset;
	}

	public int getChargeType() {
	    return chargeType;
	}

	public long getFileSize() {
	    return fileSize;
	}
    public int getVolume() {
	    return volume;
	}

	/**
	 * The id string always has at least one digit, so only a non-positive index returns null.
	 * Otherwise the directory comes from OnlineTagHandle.getDirByBookId given the chapter id, with
	 * a separator appended.
	 */
	public String getChapterDir() {
		String sourceId = "" + getChapterId();
		if (sourceId == null || sourceId.length() <= 0 || getIndex() <= 0) {
			return null;
		}
		return 
				OnlineTagHandle.getDirByBookId(sourceId)
						+ File.separator;
	}

	public String getChapterName() {
		return chapterName;
	}

	public long getFileOffset() {
	    return fileOffset;
	}

	/** 文件路径 */
	private String filePath;

	/** The volume (booklet) the chapter belongs to, and its kind as the chapter list gives it. */
	private String bookletId;
	private int bookletType;
	/** The chapter has a comment tab on its comment page. */
	private boolean chapterCommentTabSwitch;
	/** The recommend and month tickets the user has left, as the vote page last reported. */
	private int surplusRecommend;
	private int surplusMonthTicket;

	public String getmBookletId() {
		return bookletId;
	}

	public void setmBookletId(String bookletId) {
		this.bookletId = bookletId;
	}

	public int getBookletType() {
		return bookletType;
	}

	public void setBookletType(int bookletType) {
		this.bookletType = bookletType;
	}

	public boolean isChapterCommentTabSwitch() {
		return chapterCommentTabSwitch;
	}

	public void setChapterCommentTabSwitch(boolean on) {
		this.chapterCommentTabSwitch = on;
	}

	public void setSurplusRecommend(int count) {
		this.surplusRecommend = count;
	}

	public void setSurplusMonthTicket(int count) {
		this.surplusMonthTicket = count;
	}

	/** The chapter's global id (its ccid); 0 when it is not known. */
	public long getUUID() {
		return chapterId;
	}

	/** Free to read: it has no price. */
	public boolean getBooleanIsFree() {
		// Any price at or below 0, such as 0 or -1, counts as free.
		return price <= 0f;
	}

	public int getSurplusRecommend() {
		return surplusRecommend;
	}

	public int getSurplusMonthTicket() {
		return surplusMonthTicket;
	}
}
