/*
 * Lists the WebView operations that WebBrowserJsEx calls on a view.
 */
package com.qq.reader.component.offlinewebview.web.core;

public interface IWebView {
     void removeJavascriptInterface(String name);
     void loadUrl(String url);
     void setUA(String ua);
     void reload();
}
