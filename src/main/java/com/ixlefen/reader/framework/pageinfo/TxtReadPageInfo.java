/*
 * ReadPageInfo specialised to QTxtPage and paired with a new TxtPageInfoEx. All position,
 * line-count and key handling comes from ReadPageInfo unchanged.
 */
package com.ixlefen.reader.framework.pageinfo;

import androidx.annotation.NonNull;

import com.ixlefen.reader.engine.qtxt.QTxtPage;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.layout.ReadPageLayoutPaintParams;
import com.ixlefen.reader.framework.specialpage.TxtPageInfoEx;

public class TxtReadPageInfo extends ReadPageInfo<QTxtPage> {

	public TxtReadPageInfo(QTxtPage page, @NonNull ReadPageLayoutPaintParams layoutParams,
			@NonNull YWReadBookInfo bookInfo) {
		super(new TxtPageInfoEx(), page, layoutParams, bookInfo);
	}
}
