/*
 * Holds one file-browser row's title, tip, type label and integer state, and orders rows with a
 * Collator for Locale.CHINA so that lists of them sort by title.
 */
package com.qq.reader.filebrowser.view;

import java.text.Collator;

public class IconifiedText implements Comparable<IconifiedText> {
	private String title;
	private String tip;
	private String typeText;
	private String sortKey;
	private int type;
	private Collator collator;

	/**
	 * Sorted by title in the Chinese collation order.
	 */
	public IconifiedText(String title, String tip, String typeText, int type) {
		this.title = title;
		this.tip = tip;
		this.typeText = typeText;
		this.type = type;
		// The sort key is the title itself, so the order compareTo gives matches the text shown in
		// the row.
		this.sortKey = title;
		this.collator = Collator.getInstance(java.util.Locale.CHINA);
	}

	@Override
	public int compareTo(IconifiedText other) {
		// A null title on this row throws; only this row's title is checked, not the other row's.
		if (this.title != null)
			return this.collator.compare(this.sortKey, other.getSortKey());

		throw new IllegalArgumentException();
	}

	public int getType() {
		return this.type;
	}

	public String getSortKey() {
		return this.sortKey;
	}

	public String getTitle() {
		return this.title;
	}

	public String getTip() {
		return this.tip;
	}

	public String getTypeText() {
		return this.typeText;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return this.title;
	}
}
