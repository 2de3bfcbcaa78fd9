package com.qq.reader.statistics.analyze.entity;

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
}
