// Stand-in for the X5 web core (com.tencent.smtt): hands on to android.webkit.WebView.
package com.tencent.smtt.sdk;

public class WebSettings {
    public static final int LOAD_DEFAULT = -1;
    public static final int LOAD_NO_CACHE = 2;
    public enum LayoutAlgorithm { NORMAL, SINGLE_COLUMN, NARROW_COLUMNS }
    public enum RenderPriority { NORMAL, HIGH, LOW }
    public enum PluginState { ON, ON_DEMAND, OFF }
    public enum TextSize {
        SMALLEST(50), SMALLER(75), NORMAL(100), LARGER(150), LARGEST(200);
        final int value;
        TextSize(int size) { value = size; }
    }

    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings settings) { s = settings; }

    public void setJavaScriptEnabled(boolean flag) { s.setJavaScriptEnabled(flag); }
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) { s.setJavaScriptCanOpenWindowsAutomatically(flag); }
    public void setUserAgentString(String ua) { s.setUserAgentString(ua); }
    public String getUserAgentString() { return s.getUserAgentString(); }
    public void setCacheMode(int mode) { s.setCacheMode(mode); }
    public int getCacheMode() { return s.getCacheMode(); }
    public void setAllowFileAccess(boolean allow) { s.setAllowFileAccess(allow); }
    public void setAllowContentAccess(boolean allow) { s.setAllowContentAccess(allow); }
    public void setAllowFileAccessFromFileURLs(boolean flag) { s.setAllowFileAccessFromFileURLs(flag); }
    public void setAllowUniversalAccessFromFileURLs(boolean flag) { s.setAllowUniversalAccessFromFileURLs(flag); }
    public void setBuiltInZoomControls(boolean enabled) { s.setBuiltInZoomControls(enabled); }
    public void setLoadWithOverviewMode(boolean overview) { s.setLoadWithOverviewMode(overview); }
    public void setUseWideViewPort(boolean use) { s.setUseWideViewPort(use); }
    public boolean getUseWideViewPort() { return s.getUseWideViewPort(); }
    public void setMediaPlaybackRequiresUserGesture(boolean require) { s.setMediaPlaybackRequiresUserGesture(require); }
    public void setMixedContentMode(int mode) { s.setMixedContentMode(mode); }
    public void setDomStorageEnabled(boolean flag) { s.setDomStorageEnabled(flag); }
    public void setDatabaseEnabled(boolean flag) { s.setDatabaseEnabled(flag); }
    public void setTextSize(TextSize t) { s.setTextZoom(t.value); }
    /**
     * Ignores the priority; android.webkit's own setRenderPriority is deprecated and has had no
     * effect since API level 18.
     */
    public void setRenderPriority(RenderPriority priority) { }
}
