package com.qq.reader.common.emotion;

import android.content.Context;
import android.view.View;

/**
 * Supplies a run of pages to an emoticon pager (EmoticonPagerAdapter): how many pages it has and
 * the view of each page.
 */
public abstract class EmoticonViewBinder {

    protected final Context context;

    public EmoticonViewBinder(Context context) {
        this.context = context;
    }

    /** Number of pages this binder supplies. */
    public abstract int getCount();

    /** The view of the page at the position (0 to getCount() - 1), bound to its content. */
    public abstract View getView(int position);

    /** The pager no longer shows the view; it may be reused for another page. */
    public void recycleView(View view) {
    }
}
