/*
 * Holds the layout result for one page: the typed engine page, its lines, chapter id, absolute and
 * relative start/end positions, and a PageInfoEx. Callers fill it through setters. Pages sort by
 * position with compareTo. computePageKey turns the four positions into a hash key, but only when
 * called, so it must run again after positions change. Line count and page index are filled in
 * lazily on first read.
 */
package com.ixlefen.reader.framework.pageinfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.framework.entity.ParaEndSignature;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.entity.YwBookType;
import com.ixlefen.reader.framework.entity.reader.PageInfoEx;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.layout.ReadPageLayoutPaintParams;
import com.ixlefen.reader.framework.pageinfo.number.PageIndex;
import com.ixlefen.reader.framework.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ReadPageInfo<T extends QTextPage> implements Comparable<ReadPageInfo> {

	@NonNull
	private final YWReadBookInfo bookInfo;
	private PageIndex pageIndex;

	public ReadPageInfo(@NonNull PageInfoEx pageInfoEx, T page,
			@NonNull ReadPageLayoutPaintParams layoutParams,
			@NonNull YWReadBookInfo bookInfo) {
		this.pageInfoEx = pageInfoEx;
		this.page = page;
		this.bookInfo = bookInfo;
		this.layoutParams = layoutParams;
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	@RestrictTo(RestrictTo.Scope.LIBRARY)
	private final ReadPageLayoutPaintParams layoutParams;
	protected T page;
	protected long pageCharOffset;

	protected ArrayList<ReadLineInfo> lines = new ArrayList<>();
	protected long paraOffset;
	protected long chapterId;

	/**
	 * -1 means not computed yet. getLineCount replaces it with the last line's bottom.
	 */
	private int lineCount = -1;
	private long absStart;
	private long absEnd;
	private long relStart;
	private long relEnd;
	private int offsetY;
	/**
	 * The setter stores the caller's list itself, so later changes to that list show up here.
	 */
	private List<ParaEndSignature> paraEndSignatures = new ArrayList<>();
	private YwBookType.PageCategory pageCategory;
	/**
	 * Bit flags read by QTextPosition.hasAbsolutePos and hasRelativePos in compareTo.
	 */
	private int positionType;
	private boolean lastPage = false;

	@NonNull
	private final PageInfoEx pageInfoEx;

	/**
	 * Stays 0 until computePageKey runs.
	 */
	private long pageKey;

	public void setChapterId(long chapterId) {
		this.chapterId = chapterId;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	public void setParaEndSignatures(List<ParaEndSignature> paraEndSignatures) {
		this.paraEndSignatures = paraEndSignatures;
	}

	public void setPageCharOffset(long p) {
		this.pageCharOffset = p;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
		Logger.info("ReadPageInfo", "setOffsetY=" + offsetY);
	}

	public void setPageCategory(YwBookType.PageCategory pageCategory) {
		this.pageCategory = pageCategory;
	}

	public void setPageIndex(PageIndex pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPositionType(int positionType) {
		this.positionType = positionType;
	}

	public void setRelEnd(long relEnd) {
		this.relEnd = relEnd;
	}

	public void setRelStart(long relStart) {
		this.relStart = relStart;
	}

	public void setParaOffset(long p) {
		this.paraOffset = p;
	}

	public void addLine(ReadLineInfo line) {
		lines.add(line);
	}

	/**
	 * Only this page's positionType decides which fields are compared. With the absolute flag,
	 * absStart is compared first. A tie there falls through to the relative check: chapterId, then
	 * relStart. For example, equal absStart 500 with chapters 3 and 4 returns -1. With neither
	 * flag, or all values equal, the result is 0.
	 */
	@Override
	public int compareTo(ReadPageInfo o) {
		if (QTextPosition.hasAbsolutePos(getPositionType())) {
			if (getAbsStart() > o.getAbsStart()) {
				return 1;
			} else if (getAbsStart() < o.getAbsStart()) {
				return -1;
			}
		}
		if (QTextPosition.hasRelativePos(getPositionType())) {
			if (chapterId != o.chapterId) {
				return chapterId > o.chapterId ? 1 : -1;
			}
			if (getRelStart() > o.getRelStart()) {
				return 1;
			} else if (getRelStart() < o.getRelStart()) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * The string joins relStart, relEnd, absStart and absEnd with spaces, for example "0 1200 0
	 * 0", and its int hash is widened to long. Equal positions always give equal keys; chapter id
	 * and text are not part of the string.
	 */
	public void computePageKey() {
		pageKey = (getRelStart() + " " + getRelEnd() + " " + getAbsStart() + " "
				+ getAbsEnd()).hashCode();
	}

	public long getAbsEnd() {
		return absEnd;
	}

	public long getAbsStart() {
		return absStart;
	}

	@NonNull
	public YWReadBookInfo getBookInfo() {
		return bookInfo;
	}

	public long getChapterId() {
		return chapterId;
	}

	/**
	 * The value is cached on first call. An empty page caches 0, so lines added later do not
	 * change it unless setLineCount is called.
	 */
	public int getLineCount() {
		if (lineCount == -1) {
			ReadLineInfo lastLine = getLastLine();
			lineCount = lastLine != null ? lastLine.getPosItem().getBottom() : 0;
		}
		return lineCount;
	}

	public List<ParaEndSignature> getParaEndSignatures() {
		return paraEndSignatures;
	}

	/**
	 * Returns null when the page has no lines.
	 */
	@Nullable
	public ReadLineInfo getFirstLine() {
		List<ReadLineInfo> lines = getLines();
		if (lines.size() > 0) {
			return lines.get(0);
		}
		return null;
	}

	/**
	 * Returns null when the page has no lines.
	 */
	@Nullable
	public ReadLineInfo getLastLine() {
		ArrayList<ReadLineInfo> lines = getLines();
		int lineSize = lines.size();
		if (lineSize > 0) {
			return lines.get(lineSize - 1);
		}
		return null;
	}

	public ReadPageLayoutPaintParams getLayoutParams() {
		return layoutParams;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public YwBookType.PageCategory getPageCategory() {
		return pageCategory;
	}

	@NonNull
	public PageInfoEx getPageInfoEx() {
		return pageInfoEx;
	}

	public long getPageKey() {
		return pageKey;
	}

	/**
	 * Creates a default PageIndex on first read, so this never returns null.
	 */
	public PageIndex getPageIndex() {
		if (pageIndex == null) {
			pageIndex = new PageIndex();
		}
		return pageIndex;
	}

	/**
	 * Returns the page index held by the PageInfoEx, not the pageIndex field of this class.
	 */
	public int getPageInfoExKind() {
		return pageInfoEx.getPageIndex();
	}

	public int getPositionType() {
		return positionType;
	}

	public long getRelEnd() {
		return relEnd;
	}

	public long getRelStart() {
		return relStart;
	}

	public T getPage() {
		return page;
	}

	/**
	 * Returns the live list, so changes to it change this page.
	 */
	public ArrayList<ReadLineInfo> getLines() {
		return lines;
	}

	public boolean isLastPage() {
		return lastPage;
	}

	public void setAbsEnd(long absEnd) {
		this.absEnd = absEnd;
	}

	public void setAbsStart(long absStart) {
		this.absStart = absStart;
	}

	@Override
	public String toString() {
		String s = super.toString() + " ";
		if (getFirstLine() != null) {
			s += getFirstLine().getText();
		}
		if (getLastLine() != null) {
			s += getLastLine().getText();
		}
		s += " cid=" + chapterId;
		s += " relstart=" + relStart;
		s += " relend=" + relEnd;
		s += "absstart=" + absStart;
		s += " absend=" + absEnd;
		s += " sigSize=" + paraEndSignatures.size();
		return s;
	}

}
