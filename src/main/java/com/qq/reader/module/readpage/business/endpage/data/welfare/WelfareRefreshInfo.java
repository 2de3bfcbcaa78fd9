package com.qq.reader.module.readpage.business.endpage.data.welfare;

import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.bookchapter.online.OnlineChapter;

/**
 * What a welfare refresh works on: the reader's online tag of the book, the chapter the user was on and, once
 * the refresh found the chapter unlocked, the open type the book is reopened with.
 */
public class WelfareRefreshInfo {

    private OnlineTag onlineTag;

    private OnlineChapter chapterTag;

    private int openType;

    public OnlineTag getOnlineTag() {
        return onlineTag;
    }

    public void setOnlineTag(OnlineTag onlineTag) {
        this.onlineTag = onlineTag;
    }

    public OnlineChapter getChapterTag() {
        return chapterTag;
    }

    public void setChapterTag(OnlineChapter chapterTag) {
        this.chapterTag = chapterTag;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }
}
