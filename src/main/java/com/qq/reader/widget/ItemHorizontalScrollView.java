/*
 * Keeps its horizontal and vertical scroll offsets in a ViewLocation object supplied by the caller
 * and can jump back to them later. onScrollChanged writes into the shared object, and
 * restoreScrollPosition reads from it.
 */
package com.qq.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.qq.reader.module.feed.model.ViewLocation;

public class ItemHorizontalScrollView extends HorizontalScrollView {
    ViewLocation location;

    public ItemHorizontalScrollView(Context context) {
        super(context);
    }

    public ItemHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLocation(ViewLocation location) {
        this.location = location;
    }

    /**
     * Call this after the content is laid out, or the saved offset may be clamped. Any exception
     * during the scroll falls back to the origin.
     */
    public void restoreScrollPosition() {
        try {
            if (null != location) {
                scrollTo(location.locationX, location.locationY);
            }
        } catch (Exception e) {
            scrollTo(0, 0);
        }
    }
        /**
         * Every scroll writes the new offsets into location, if one has been set; scrolls before
         * setLocation is called are not recorded.
         */
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt){
        super.onScrollChanged(l,t,oldl,oldt);
        if (null != location) {
            location.locationX = l;
            location.locationY = t;
        }
    }

}
