/*
 * Abstract page of text lines: subclasses supply the lines through getLineInfo, getLineCount and
 * getLineInfos, and may expose inserted special lines. The page itself only records the start and
 * end offsets it was given and whether the header and footer should be hidden, on top of the dirty
 * and locked flags of QPage.
 */
package com.ixlefen.reader.engine;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;

import java.util.List;

public abstract class QTextPage extends QPage {
    private long startOffset;
    /**
     * Stays -1 until setEndOffset is called, while the start offset defaults to 0.
     */
    private long endOffset = -1;

    public QTextPage() {
    }

    /** Whether the page is shown without the reader's header, or footer (full-page layers such as the book end page). */
    private boolean hideHeader;
    private boolean hideFooter;

    public void setHideHeader(boolean hideHeader) {
        this.hideHeader = hideHeader;
    }

    public boolean isHideHeader() {
        return hideHeader;
    }

    public void setHideFooter(boolean hideFooter) {
        this.hideFooter = hideFooter;
    }

    public boolean isHideFooter() {
        return hideFooter;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    @Nullable
    public abstract QTextLineInfo getLineInfo(int index);

    public abstract int getLineCount();

    public abstract List<? extends QTextLineInfo> getLineInfos();

    /**
     * Pages without inserted special lines keep this null default; subclasses that hold them
     * override it.
     */
    @Nullable
    public List<QTextSpecialLineInfo> getSpecialLineInfos() {
        return null;
    }
}
