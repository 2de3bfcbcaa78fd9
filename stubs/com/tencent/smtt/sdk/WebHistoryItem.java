// Stand-in for the X5 web core (com.tencent.smtt): hands on to android.webkit.WebView.
package com.tencent.smtt.sdk;

public class WebHistoryItem {
    private final android.webkit.WebHistoryItem mItem;

    WebHistoryItem(android.webkit.WebHistoryItem item) { mItem = item; }

    public String getUrl() { return mItem.getUrl(); }
    public String getOriginalUrl() { return mItem.getOriginalUrl(); }
}
