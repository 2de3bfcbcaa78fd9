/*
 * Describes a page as an inclusive range of line indices together with a last-page flag.
 */
package com.ixlefen.reader.engine;

public class VisualPage {
    private int startIndex;
    private int endIndex;
    private int lineCount;
    private boolean last;

    public VisualPage() {
    }

    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Both ends are inclusive, so indices 4 to 9 give 6; with both left at their default of 0 the
     * count is 1.
     */
    public int getCount() {
        return endIndex - startIndex + 1;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public boolean isLast() {
        return last;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }
}
