/*
 * An empty public class with no fields or methods.
 */
package com.qq.reader.ad.view.webview;

public class WebIniter {

}
