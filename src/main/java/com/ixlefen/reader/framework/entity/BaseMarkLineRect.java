/*
 * Ties one bookmark to one page info and to the rectangles of the marked characters, with separate
 * handles to the first and last character rectangles. The owning bookmark is fixed at
 * construction, and the other fields are set afterwards.
 */
package com.ixlefen.reader.framework.entity;

import com.ixlefen.reader.framework.mark.WordsRectInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签信息
 */

public class BaseMarkLineRect
{
    private BaseBookMark bookMark;
    private ReadPageInfo pageInfo;  //对应pageinfo
    private WordsRectInfo startRect;   //标记起始字符的坐标矩形
    private WordsRectInfo endRect;     //标记尾部字符的坐标矩形


    private List<WordsRectInfo> rects = new ArrayList<>();

    public BaseMarkLineRect(BaseBookMark bookMark) {
        this.bookMark = bookMark;
    }

    public BaseBookMark getBookMark() {
        return bookMark;
    }

    public ReadPageInfo getPageInfo() {
        return pageInfo;
    }

    public WordsRectInfo getEndRect() {
        return endRect;
    }

    public List<WordsRectInfo> getRects() {
        return rects;
    }

    public WordsRectInfo getStartRect() {
        return startRect;
    }

    public void setPageInfo(ReadPageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setEndRect(WordsRectInfo endRect) {
        this.endRect = endRect;
    }

    /**
     * Stores the given list reference rather than a copy, so later changes to that list show
     * through getRects.
     */
    public void setRects(List<WordsRectInfo> rects) {
        this.rects = rects;
    }

    public void setStartRect(WordsRectInfo startRect) {
        this.startRect = startRect;
    }
}
