/*
 * Describes a grid header. It holds its layout resource, a fixed count passed to its callback on
 * bind, and a mutable visible count that sections set and the delegate reports as the header type.
 */
package com.qq.reader.plugin.decogift;

import androidx.annotation.LayoutRes;

public class DecoGridHeader {
    private IGridCallback callback;
    private int count;
    @LayoutRes
    private int layoutRes;
    private int visibleCount;

    public DecoGridHeader(int count, int layoutRes, IGridCallback callback) {
        this.count = count;
        this.layoutRes = layoutRes;
        this.callback = callback;
    }

    public int getCount() {
        return this.count;
    }

    public int getLayoutRes() {
        return this.layoutRes;
    }

    public int getVisibleCount() {
        return this.visibleCount;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    public IGridCallback getCallback() {
        return this.callback;
    }

    public void setCallback(IGridCallback callback) {
        this.callback = callback;
    }

    /**
     * This constructor leaves the callback null until setCallback is called.
     */
    public DecoGridHeader(int count, int layoutRes) {
        this.count = count;
        this.layoutRes = layoutRes;
    }
}
