// Stand-in for the X5 web core (com.tencent.smtt): hands on to android.webkit.WebView.
package com.tencent.smtt.export.external.extension.interfaces;

/** Extras of the X5 core. The system web view has none: WebView.getX5WebViewExtension() answers null. */
public interface IX5WebViewExtension {
}
