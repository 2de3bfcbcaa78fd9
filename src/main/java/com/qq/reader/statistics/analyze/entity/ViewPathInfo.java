package com.qq.reader.statistics.analyze.entity;

import android.text.TextUtils;

/** Where a view sits: its path inside its page and the page's path, plain and as digests. */
public class ViewPathInfo {
    public String viewPath;
    public String pagePath;
    public String locationPath;
    public String digestViewPath;
    public String digestPagePath;
    public String digestLocationPath;
    public String ownerName;
    public int indexInParent;
    /** The page root was not marked, so the window content stood in for it. */
    public boolean fakePageRoot;

    /** The page's path and its digest are both known (the location path may be absent). */
    public boolean isPagePathFull() {
        return !TextUtils.isEmpty(pagePath) && !TextUtils.isEmpty(digestPagePath);
    }

    /** The view's path and digest and its page's path and digest are all known. */
    public boolean isFull() {
        return !TextUtils.isEmpty(viewPath) && !TextUtils.isEmpty(digestViewPath) && isPagePathFull();
    }
}
