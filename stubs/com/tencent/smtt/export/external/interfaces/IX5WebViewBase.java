// Stand-in for the X5 web core (com.tencent.smtt): hands on to android.webkit.WebView.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebViewBase {
    class HitTestResult {
        public static final int IMAGE_TYPE = 5;
        private final int mType;
        private final String mExtra;

        public HitTestResult(int type, String extra) { mType = type; mExtra = extra; }

        public int getType() { return mType; }
        public String getExtra() { return mExtra; }
        public Object getData() { return mExtra; }
    }
}
