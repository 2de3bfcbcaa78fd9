/*
 * Loading page for a chapter: it wraps a LoadingContentView that fills the page and forwards each
 * page info to it.
 */
package com.ixlefen.reader.framework.view.pager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixlefen.reader.framework.config.ReaderSetting;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.view.content.LoadingContentView;

/**
 * 加载章节页面
 */
public class LoadingPageView extends BasePageView {
    private LoadingContentView contentView;
    private String chapterName;

    public LoadingPageView(Context context, int viewType, @NonNull ReaderSetting readerSetting) {
        super(context, viewType, readerSetting);
    }

    @Override
    protected void createContentView() {
        contentView = new LoadingContentView(getContext(), readerSetting);
        // The chapter name is read only here, so setChapterName must be called before
        // createContentView; later calls never reach the view.
        contentView.setChapterName(chapterName);
        addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setPageInfo(ReadPageInfo pageInfo) {
        super.setPageInfo(pageInfo);
        // Before the content view exists, page info is not forwarded, and creating the view later
        // does not pass it either.
        if (contentView != null) {
            contentView.setPageInfo(pageInfo);
        }
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
}
