/*
 * A ScrollView that reports each scroll-position change to one optional listener. It passes the
 * new and old horizontal and vertical offsets after the base class has handled the change.
 */
package com.xx.reader.ugc.bookclub;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private ScrollChangedListener scrollListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, changes go unreported. Each setter call replaces the previous
        // listener.
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    public void setScrollChangeListener(ScrollChangedListener scrollListener){
        this.scrollListener = scrollListener;
    }

    public interface ScrollChangedListener{
        void onScrolled(int currentX, int currentY, int oldX, int oldY);
    }
}
