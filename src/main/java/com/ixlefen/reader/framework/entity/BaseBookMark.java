/*
 * Holds one bookmark: its start and end text positions, chapter id, text, timestamps and the line
 * rectangles it covers. Rectangles are appended with addLineRect. getMarkLineRect returns the
 * rectangle chosen with setCurrentLineRect, or else the first one in the list, or null when the
 * list is empty.
 */
package com.ixlefen.reader.framework.entity;

import com.ixlefen.reader.engine.QTextPosition;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 统一管理书签业务基类
 */
public class BaseBookMark
{
    public final QTextPosition startPos = new QTextPosition();

    public final QTextPosition endPos = new QTextPosition();

    public String description; // 书签描述
    public String title;
    public String author;
    public long createTime;

    public long updateTime;

    public long chapterId = -1; // 书签所在章节id

    public String selectedContent; // 书签选中内容

    /**
     * CopyOnWriteArrayList lets callers iterate the rectangles while others add to them without a
     * ConcurrentModificationException, at the cost of copying the array on each add.
     */
    public List<BaseMarkLineRect> lineRects = new CopyOnWriteArrayList<>();

    public int opacity = 100;  //透明度,默认不透明
    public boolean selected;

    // 是否是脏数据
    private boolean dirty = false;

    private int type = 0;

    private BaseMarkLineRect currentLineRect = null;
    private Object tag;

    public void addLineRect(BaseMarkLineRect rect) {
        lineRects.add(rect);
    }

    public BaseMarkLineRect getMarkLineRect() {
        if (currentLineRect != null) {
            return currentLineRect;
        }
        return getFirstLineRect();
    }

    public BaseMarkLineRect getFirstLineRect() {

        // An empty list returns null here instead of letting get(0) throw.
        if (lineRects.size() == 0)
            return null;

        return lineRects.get(0);
    }

    public int getType() {
        return type;
    }

    public List<BaseMarkLineRect> getLineRects() {
        return lineRects;
    }

    public Object getTag() {
        return tag;
    }

    public void setCurrentLineRect(BaseMarkLineRect rect) {
        currentLineRect = rect;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }


    @Override
    public String toString()
    {
        // Only the two positions, the description and the selected text are printed; title,
        // author, times and rectangles are left out.
        return "BaseBookMarkItem{" +
                "startPos=" + startPos +
                ", endPos=" + endPos +
                ", Description='" + description + '\'' +
                ", MarkSelectedContent='" + selectedContent + '\'' +
                '}';
    }
}
