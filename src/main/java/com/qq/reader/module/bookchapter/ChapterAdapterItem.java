/*
 * Chapter row that keeps the base view lookup but recolours the title with its own palette:
 * blue500 for the current chapter, gray700 when downloaded, gray400 otherwise. Lock, booklet and
 * divider handling are inherited unchanged.
 */
package com.qq.reader.module.bookchapter;

import android.content.Context;
import android.util.AttributeSet;

import com.xx.pay.R;

public class ChapterAdapterItem extends BaseChapterAdapterItem {
    public ChapterAdapterItem(Context context) {
        super(context);
    }

    public ChapterAdapterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setCurChapter(boolean isCurrent) {
        if (isCurrent) {
            titleView.setTextColor(getResources().getColor(R.color.common_color_blue500));
        }
    }

    @Override
    public void setIsDownloaded(boolean isDownloaded) {
        if (isDownloaded) {
            titleView.setTextColor(getResources().getColor(R.color.common_color_gray700));
        } else {
            titleView.setTextColor(getResources().getColor(R.color.common_color_gray400));
        }
    }

}
